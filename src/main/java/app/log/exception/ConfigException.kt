/*
 * Exception holding only a message string; no cause is ever attached.
 */
package app.log.exception

class ConfigException(msg: String) : Exception(msg)
