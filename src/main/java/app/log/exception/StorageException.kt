/*
 * Exception holding only a message string; its cause stays unset at construction.
 */
package app.log.exception

class StorageException(msg: String) : Exception(msg)
