/*
 * Exception holding only a message string, built without any underlying cause.
 */
package app.log.exception

class NetworkException(msg: String) : Exception(msg)
