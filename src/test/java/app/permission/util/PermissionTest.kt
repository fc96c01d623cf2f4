/*
 * Robolectric tests of requestPermission and getAppKey. When the permission is granted, the
 * callback runs at once with no dialog. A first denial leads from the request dialog to a settings
 * dialog, and cancelling that dialog is what marks the key as asked in PreferenceStore. A value
 * already stored under the key sends a storage request straight to the all-files-access settings
 * screen. getAppKey stores a key on its first call and later returns whatever is stored.
 */
package app.permission.util

import android.Manifest
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.common.util.PreferenceStore
import com.ys.callshow.sound.wave.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private lateinit var activity: AppCompatActivity
    private var ran = 0

    @Before
    fun open() {
        // Gives the shadow environment an external storage directory before the activity is built.
        ShadowEnvironment.addExternalDir("sdcard")
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Every request uses the same preference key and counts callback runs in ran. With storage
     * false the request is for CAMERA, as the denial test checks.
     */
    private fun ask(storage: Boolean) = activity.requestPermission("key", storage, R.string.permission_storage) { ran++ }

    private fun dialog(): AlertDialog {
        // Drains the main looper first, so a dialog opened by queued work exists before the latest
        // one is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun grantedRunsTheCallbackAtOnce() {
        // With CAMERA granted, both calls, storage or not, must run the callback and open no
        // dialog.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        ask(false)
        ask(true)
        assertEquals(2, ran)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun firstRequestDeniedLeadsToSettingsDialogWhoseCancelIsStored() {
        ask(false)
        val request = dialog()
        assertEquals("去开启", request.getButton(DialogInterface.BUTTON_POSITIVE).text)
        request.press(DialogInterface.BUTTON_POSITIVE)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Feeds the denial back as the system would, which must lead on to the settings dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings = dialog()
        assertEquals("去设置", settings.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // The asked flag is not set by the denial itself, only by cancelling the settings dialog.
        assertFalse(PreferenceStore.isAsked("key"))
        settings.press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(PreferenceStore.isAsked("key"))
        assertEquals(0, ran)
    }

    @Test
    fun askedBeforeOpensTheSettingsDialog() {
        // A stored value under the key, together with all-files access refused in app ops, makes
        // the storage request open the settings prompt at once.
        PreferenceStore.put("key", false)
        shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid, activity.packageName, AppOpsManager.MODE_ERRORED
        )
        ask(true)
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, started.intent.action)
        // The settings screen must be started for a result with the request code 1001.
        assertEquals(1001, started.requestCode)
        assertEquals(0, ran)
    }

    @Test
    fun getAppKeyFetchesOnceThenReadsTheStoredKey() {
        val keys = mutableListOf<String>()
        // getAppKey answers through a callback. The first call stores the key it obtains, and the
        // second returns what is stored, as overwriting it with kept shows.
        getAppKey { keys += it }
        assertEquals("local-callshow-key", PreferenceStore.getString("callshow_appkey"))
        PreferenceStore.put("callshow_appkey", "kept")
        getAppKey { keys += it }
        assertEquals(listOf("local-callshow-key", "kept"), keys)
    }
}
