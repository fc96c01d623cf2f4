package common.privacy.config

import app.common.util.PreferenceStore

/**
 * Whether the user accepted the privacy dialog; until then no SDK starts.
 */
object PrivacySettings {
    private const val KEY = "privacy_agreed"

    fun isAgreed(): Boolean = PreferenceStore.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) {
        PreferenceStore.put(KEY, agreed)
    }
}
