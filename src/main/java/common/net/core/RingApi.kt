/*
 * Gives app.net.core.ApiClient a second name in this package.
 */
package common.net.core

typealias RingApi = app.net.core.ApiClient
