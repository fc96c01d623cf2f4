package com.hfhgvv.bnmhgf

/** The hot search words. */
class DISRI(val data: List<String>? = null)
