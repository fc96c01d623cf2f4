package com.data.model

/** The server's update answer: [status] 1 when [versionName] at [url] is newer, else 0. */
class UpdateInfo(val status: Int = 0, val versionName: String? = null, val url: String? = null)
