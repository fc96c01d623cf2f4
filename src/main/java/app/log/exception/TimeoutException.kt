/*
 * Exception holding only a message string; construction never attaches a cause.
 */
package app.log.exception

class TimeoutException(msg: String) : Exception(msg)
