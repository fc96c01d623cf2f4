package app.log.core

/**
 * The ERROR level only affects isEnabled; log below drops everything regardless.
 */
class SilentLogger : Logger(LogLevel.ERROR) {

    override fun log(level: LogLevel, msg: String) {
        // Discards every message.
    }
}
