/*
 * Exception holding a message and wrapping parent as its cause for chained traces.
 */
package app.log.exception

class PermissionKt(msg: String, parent: java.lang.Exception) : Exception(msg, parent)
