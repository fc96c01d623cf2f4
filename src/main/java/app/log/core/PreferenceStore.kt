package app.log.core

/**
 * Keep this order: Logger.isEnabled compares by declaration order, DEBUG lowest.
 */
enum class PreferenceStore {
    DEBUG,
    INFO,
    ERROR
}
