package com.data.model

/** Asks the server whether this app version has an update. */
class UpdateStatusBody(val appSource: String? = null, val appVersion: String? = null)
