/*
 * Checks the splash and main screens under Robolectric against StubServer, with Picasso's provider
 * registered first. The splash test polls PreferenceStore until the fetched agreement URLs are
 * stored, accepts the privacy dialog, and pins the two-second delay before DISPF. Declining
 * finishes the splash without starting anything and leaves the dialog to return next time. The tab
 * test requires exactly one visible fragment in fl_main, reused per tab, and only RingHomeFragment
 * after a recreate. The back test moves the stored press time to check the exit window.
 */
package com.ys.callshow.sound.wave

import android.app.AlertDialog
import android.os.Looper
import android.widget.LinearLayout
import app.common.util.PreferenceStore
import com.renrarex.dfgdgc.DISPF
import com.renrarex.dfgdgc.llkjup.RingHomeFragment
import com.renrarex.dfgdgc.nmbhjb.MonthBillFragment
import com.renrarex.dfgdgc.oofhdc.MineFragment
import com.renrarex.dfgdgc.vvvbfd.CallVideoFragment
import com.squareup.picasso.PicassoProvider
import com.ys.callshow.sound.wave.ui.splash.SplashActivityZs
import common.privacy.config.PrivacySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun server() {
        StubServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Advances the main looper's clock, running everything posted up to that time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The privacy dialog is an AppCompat AlertDialog, not the platform one. Idling afterwards runs
     * what the click posted.
     */
    private fun privacyButton(which: Int) {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun acceptOpensMainScreenAfterTwoSeconds() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // Up to 100 rounds of 50 ms, about 5 s; once the last key is filled the remaining rounds
        // do nothing. It never fails itself, so a missing answer surfaces in the asserts below.
        repeat(100) {
            if (PreferenceStore.getString("detailed_list_agreement").isEmpty()) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Each agreement key must hold a URL ending in its own type number, for example
        // user_agreement with agreement/2.html.
        listOf("privacy_agreement" to 1, "user_agreement" to 2, "sdk_list_agreement" to 7, "detailed_list_agreement" to 8)
            .forEach { (key, type) -> assertTrue(key, PreferenceStore.getString(key).endsWith("agreement/$type.html")) }
        assertEquals("local-ak", PreferenceStore.getString("ak"))
        assertEquals("local-callshow-key", PreferenceStore.getString("callshow_key"))
        privacyButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(PrivacySettings.isAgreed())
        // Nothing is started at 1900 ms but DISPF is started by 2000 ms, which pins the delay to
        // that last 100 ms.
        idleFor(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(100)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(DISPF::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Once agreed, a second splash shows no new dialog yet still opens DISPF after 2000 ms.
        val dialog = ShadowDialog.getLatestDialog()
        val again = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        idleFor(2000)
        assertEquals(DISPF::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun declineFinishesWithoutMainScreenAndAsksAgain() {
        val declined = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        privacyButton(AlertDialog.BUTTON_NEGATIVE)
        // 3000 ms runs past the two-second delay, so no later start can slip through.
        idleFor(3000)
        assertTrue(declined.isFinishing)
        assertNull(shadowOf(declined).nextStartedActivity)
        assertFalse(PrivacySettings.isAgreed())
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun tabsKeepTheirFragments() {
        val screen = Robolectric.buildActivity(DISPF::class.java).setup()
        val main = screen.get()
        // Clicks a tab, lets the switch run, and returns the single fragment in fl_main that is
        // not hidden.
        fun tab(id: Int): Any {
            main.findViewById<LinearLayout>(id).performClick()
            idleFor(100)
            val shown = main.supportFragmentManager.fragments.filter { it.id == R.id.fl_main && !it.isHidden }
            assertEquals(1, shown.size)
            return shown[0]
        }
        val ring = main.supportFragmentManager.fragments.single { it is RingHomeFragment }
        val video = tab(R.id.ll_two)
        assertTrue(video is CallVideoFragment)
        assertTrue(tab(R.id.ll_three) is MineFragment)
        val bill = tab(R.id.ll_four)
        assertTrue(bill is MonthBillFragment)
        // The same instances come back, so tabs are shown and hidden rather than replaced.
        assertSame(ring, tab(R.id.ll_one))
        assertSame(video, tab(R.id.ll_two))
        assertSame(bill, tab(R.id.ll_four))
        // Four fragments in fl_main, one per tab, even after revisiting tabs.
        assertEquals(4, main.supportFragmentManager.fragments.count { it.id == R.id.fl_main })
        // After recreate, only RingHomeFragment is in fl_main; the other tabs' fragments are not
        // expected to survive.
        val again = screen.recreate().get()
        idleFor(100)
        assertEquals(listOf(RingHomeFragment::class.java), again.supportFragmentManager.fragments.filter { it.id == R.id.fl_main }.map { it.javaClass })
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = Robolectric.buildActivity(DISPF::class.java).setup().get()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Setting the private lastBackPressTime to 2100 ms ago puts the next press outside the
        // window. That press shows a second toast instead of exiting, and the press after it,
        // inside the window, finishes the screen.
        DISPF::class.java.getDeclaredField("lastBackPressTime").apply { isAccessible = true }
            .setLong(main, System.currentTimeMillis() - 2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
