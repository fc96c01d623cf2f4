/*
 * Exception holding only a message string, with no cause passed through.
 */
package app.log.exception

class ValidationException(msg: String) : Exception(msg)
