package com.network.api

typealias ApiClient = app.net.core.ApiClient

typealias ApiFactory = app.net.core.ApiClient

/** Where a phone number is registered: province, city and carrier (`sp`). */
class PhoneLocation(val province: String? = null, val city: String? = null, val sp: String? = null)
