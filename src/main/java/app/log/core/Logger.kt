/*
 * Subclasses implement log; info, debug and error only forward to it with their fixed level.
 */
package app.log.core

abstract class Logger(val level: LogLevel) {

    fun isEnabled(lvl: LogLevel): Boolean {

        // Compares by enum order, so an INFO logger enables INFO and ERROR but not DEBUG.
        return level <= lvl
    }

    abstract fun log(level: LogLevel, msg: String)

    fun info(msg: String){
        log(LogLevel.INFO, msg)
    }

    fun debug(msg: String){
        log(LogLevel.DEBUG, msg)
    }

    fun error(msg: String){
        log(LogLevel.ERROR, msg)
    }
}
