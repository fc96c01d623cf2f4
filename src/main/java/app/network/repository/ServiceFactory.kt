/*
 * Another name for ApiClient; using it means using ApiClient directly.
 */
package app.network.repository

typealias ServiceFactory = app.net.core.ApiClient
