package com.events.model

/**
 * Tells CallActivity that the phone's call was answered ("pickUp") or ended ("hangUp").
 */
class CallEvent(val message: String)
