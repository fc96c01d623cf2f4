package app.download.util

/** The download listener (the name is the code's own). */
typealias PreferenceStore = app.download.core.DownloadCallback

/** The download task. */
typealias ViewUtils = app.download.core.DownloadTask
