package common.download.core

typealias StringUtils = app.download.core.DownloadUtil

typealias DownloadCallback = app.download.core.DownloadCallback

typealias DownloadTask = app.download.core.DownloadTask
