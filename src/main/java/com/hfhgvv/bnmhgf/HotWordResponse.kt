package com.hfhgvv.bnmhgf

/** The hot search words. */
class HotWordResponse(val data: List<String>? = null)
