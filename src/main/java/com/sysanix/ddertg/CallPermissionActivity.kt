/*
 * Shows which of four call-related permissions are granted and lets the user request each one, or
 * all of them at once. Each row's text, selection and clickability are recomputed from
 * PermissionChecker by its own update method, and updateTotalPermissionSummary counts the rows
 * still pending. Row clicks open system settings screens or start a runtime permission flow.
 * Results come back either through onActivityResult or through the PermissionRequestBuilder
 * callback, and both paths end by rerunning update methods so the screen matches the current
 * grants.
 */
package com.sysanix.ddertg

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.ys.callshow.sound.wave.R

import stream.common.functions.ResultCallback
import com.dorrario.ui.RationaleDialog
import app.permission.common.PermissionRequestBuilder
import app.permission.common.PermissionResult
import app.util.common.PermissionChecker
import app.util.core.TopBarHelper
import app.guide.common.PermissionRequest

class CallPermissionActivity : BaseActivity() {

    /**
     * Request code passed to startActivityForResult for the write-settings screen;
     * onActivityResult compares against it to decide whether to recheck Settings.System.canWrite.
     */
    val REQUEST_WRITE_SETTINGS = 0x44D
    /**
     * Holds the latest denial dialog built by onPermissionResult; each denial replaces it with a
     * new instance.
     */
    var permissionDialog: RationaleDialog? = null
    /**
     * Starts at the number of permission rows and is reset to 4 on every summary refresh, so a
     * stale count never carries over.
     */
    var pendingPermissionCount = 4

    override fun getLayoutId(): Int = 2131492908

    /**
     * Refreshes the four rows before the summary, each from a fresh PermissionChecker query, so
     * repeated calls only redraw the same state.
     */
    override fun refreshAllStates() {
        updateReplaceInterfaceState()
        updateDisplayVideoState()
        updateModifyRingState()
        updateKeepCallState()
        updateTotalPermissionSummary()
    }

    override fun initView(savedInstanceState: Bundle?) {
        TopBarHelper.setupTopBar(this, findViewById<LinearLayout>(R.id.ll_set_permission_all))
        TopBarHelper.setLightStatusBar(this, true)

        findViewById<ImageView>(R.id.iv_set_permission_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.replace_incoming_call_interface).setOnClickListener {
            PermissionChecker.requestCallScreeningPermission(this)
        }

        findViewById<LinearLayout>(R.id.display_incoming_call_video).setOnClickListener {
            PermissionChecker.requestVideoPermission(this)
        }

        findViewById<LinearLayout>(R.id.modify_incoming_call_ring).setOnClickListener {
            requestWriteSettings()
        }

        findViewById<LinearLayout>(R.id.running_keep_call_normally).setOnClickListener {
            requestCallPermissions()
        }

        // Fires all four requests back to back without waiting for any result; within this class
        // only requestWriteSettings checks its own grant first, so which screens appear depends on
        // the called methods.
        findViewById<TextView>(R.id.tv_one_touch_permission).setOnClickListener {
            PermissionChecker.requestCallScreeningPermission(this)
            PermissionChecker.requestVideoPermission(this)
            requestWriteSettings()
            requestCallPermissions()
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateTotalPermissionSummary() {
        // The count goes down by one per granted check; with video and write-settings granted it
        // ends at 2, the total shows that number and the one-touch button stays visible.
        pendingPermissionCount = 4
        if (PermissionChecker.isReplaceGranted(this)) {
            pendingPermissionCount--
        }

        if (PermissionChecker.isVideoGranted(this)) {
            pendingPermissionCount--
        }

        if (PermissionChecker.isWriteSettingsGranted(this)) {
            pendingPermissionCount--
        }

        if (PermissionChecker.isKeepCallGranted(this)) {
            pendingPermissionCount--
        }

        // Zero means every row is granted, so the count text is cleared and the one-touch button
        // hidden because nothing is left to request.
        if (pendingPermissionCount <= 0) {
            findViewById<TextView>(R.id.set_permission_total).text = ""
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限已全部开启"
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.set_permission_total).text = "${pendingPermissionCount}项"
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限待开启"
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.VISIBLE
        }
    }

    /**
     * A granted row shows the done text, stops taking clicks and is marked selected; an ungranted
     * row reverts all three, so the method also handles a grant that was later revoked.
     */
    fun updateReplaceInterfaceState() {
        if (PermissionChecker.isReplaceGranted(this)) {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "已开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = false
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "去开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = true
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = false
        }
    }

    /**
     * Same pattern as updateReplaceInterfaceState, driven by the write-settings grant.
     */
    fun updateModifyRingState() {
        if (PermissionChecker.isWriteSettingsGranted(this)) {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "已开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = false
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "去开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = true
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = false
        }
    }

    /**
     * Same pattern, driven by the video grant.
     */
    fun updateDisplayVideoState() {
        if (PermissionChecker.isVideoGranted(this)) {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "已开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = false
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "去开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = true
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = false
        }
    }

    /**
     * Opens the write-settings page for this package only when the grant is missing; the package
     * URI makes the system show this app's toggle. A failure to start the screen is caught and
     * logged, so the tap does nothing instead of crashing.
     */
    fun requestWriteSettings() {
        try {
            if (!PermissionChecker.isWriteSettingsGranted(this)) {
                val intent = Intent("android.settings.action.MANAGE_WRITE_SETTINGS")
                intent.data = Uri.parse("package:${packageName}")
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern, driven by the keep-call grant that requestCallPermissions asks for.
     */
    fun updateKeepCallState() {
        if (PermissionChecker.isKeepCallGranted(this)) {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "已开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = false
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "去开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = true
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = false
        }
    }

    @SuppressLint("CheckResult")
    fun requestCallPermissions() {
        // The array always holds four entries; on Android 8.0 and later the fourth slot is
        // overwritten, so newer devices ask for ANSWER_PHONE_CALLS instead of
        // READ_EXTERNAL_STORAGE.
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions[3] = Manifest.permission.ANSWER_PHONE_CALLS
        }

        // In this class the runtime request is started only from the dialog's onRationale
        // callback, so the dialog must be shown first and confirmed.
        val dialog = PermissionRequest(this)
        dialog.setCallback(object : PermissionRequest.Listener() {
            override fun onRationale() {
                PermissionRequestBuilder(this@CallPermissionActivity)
                    .requestPermissions(*permissions)
                    .callback(ResultCallback<PermissionResult> { onPermissionResult(this@CallPermissionActivity, it) })
            }
        })
        dialog.show()
    }

    /**
     * Static helpers through which the callbacks built in requestCallPermissions reach activity
     * state via an explicit activity reference.
     */
    companion object {
        private fun getPermissionDialog(activity: CallPermissionActivity): RationaleDialog? = activity.permissionDialog

        private fun setPermissionDialog(
            activity: CallPermissionActivity,
            dialog: RationaleDialog
        ) {
            activity.permissionDialog = dialog
        }

        private fun refreshTotalSummary(activity: CallPermissionActivity) {
            activity.updateTotalPermissionSummary()
        }

        private fun refreshKeepCallState(activity: CallPermissionActivity) {
            activity.updateKeepCallState()
        }

        // On denial, offers a dialog that leads to the system settings screen.
        private fun onPermissionResult(activity: CallPermissionActivity, granted: PermissionResult) {
            // A denial returns early without refreshing any row. The confirm button opens the
            // general settings screen with request code 101, which onActivityResult handles like
            // any result other than write-settings.
            if (!granted.isGranted) {
                setPermissionDialog(activity, RationaleDialog(activity, 1))
                getPermissionDialog(activity)?.let {
                    it.setRationaleCallback(object : RationaleDialog.Listener() {
                        override fun cancel() {}

                        override fun onConfirm() {
                            val intent = Intent(Settings.ACTION_SETTINGS)
                            activity.startActivityForResult(intent, 101)
                        }
                    })
                    it.show()
                }
                return
            }
            // Only the keep-call row and the summary are refreshed, since this flow requests only
            // the keep-call permissions.
            refreshKeepCallState(activity)
            refreshTotalSummary(activity)
        }
    }

    /**
     * Every returning result refreshes the replace row, the video row and the summary. The
     * write-settings row is refreshed only when the code matches REQUEST_WRITE_SETTINGS and
     * canWrite now reports true. The keep-call row is not refreshed here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // Checks the system directly rather than trusting resultCode, because the settings
            // page does not report whether the toggle was changed.
            if (Settings.System.canWrite(this)) {
                updateModifyRingState()
            }
        }
        updateReplaceInterfaceState()
        updateDisplayVideoState()
        updateTotalPermissionSummary()
    }
}
