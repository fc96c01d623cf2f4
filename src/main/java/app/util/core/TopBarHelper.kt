package app.util.core

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Puts a screen's top bar below the status bar and picks the status bar's font colour.
 */
object TopBarHelper {
    fun setupTopBar(activity: Activity, topBar: View) {
        ImmersionBar.setTitleBar(activity, topBar)
    }

    fun setLightStatusBar(activity: Activity, darkFont: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }
}
