package common.core.util

import android.provider.Settings
import com.ggvbnb.bnnmh.App

object DeviceUtils {
    /** The device's Android id, or "" when it has none. */
    fun getDeviceId(): String =
        Settings.Secure.getString(App.getInstance().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
