/*
 * Another name for FeedbackRequest, so both names denote one class.
 */
package com.app.model

typealias FeedbackBean = com.data.bean.FeedbackRequest
