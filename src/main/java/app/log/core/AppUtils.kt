package app.log.core

/**
 * The ERROR level only affects isEnabled; log below drops everything regardless.
 */
class AppUtils : Logger(PreferenceStore.ERROR) {

    override fun log(level: PreferenceStore, msg: String) {
        // Discards every message.
    }
}
