package com.data.bean

/** A feedback sent to the server. Both `FeedbackBean`s are this. */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 0
}
