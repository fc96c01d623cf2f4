/*
 * Lets code in com.data.model name the feedback request FeedbackBean.
 */
package com.data.model

typealias FeedbackBean = com.data.bean.FeedbackRequest
