/*
 * Runs a four-tab screen in which each tab layout, ll_one to ll_four, picks which fragment is
 * visible in fl_main. A tab's fragment is created and added on its first click. After that it is
 * only hidden or shown, so its views and state survive tab switches. The four fragment fields are
 * state shared by the click handlers and hideAllFragments, and the selected flag on each tab
 * layout is the only record of the current tab. initView clears leftover fragments, shows the
 * first tab, and only then attaches the click listeners. Back has to be pressed twice within 2000
 * ms to finish.
 */
package com.renrarex.dfgdgc

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.renrarex.dfgdgc.llkjup.RingHomeFragment
import com.renrarex.dfgdgc.nmbhjb.MonthBillFragment
import com.renrarex.dfgdgc.oofhdc.MineFragment
import com.renrarex.dfgdgc.vvvbfd.CallVideoFragment
import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.ys.callshow.sound.wave.R

class DISPF : BaseActivity() {
    private val handler = Handler() // 创建主线程的 Handler 对象
    /**
     * Each tab fragment field stays null until its tab is first opened. From then on the same
     * instance is reused through hide and show.
     */
    private var mineFragment: MineFragment? = null
    private var ringFragment: RingHomeFragment? = null
    /**
     * Holds the time of the back press that showed the exit toast. It starts at 0, so the first
     * press always counts as the first of a pair.
     */
    private var lastBackPressTime: Long = 0
    private var homeFragment: CallVideoFragment? = null
    private var accountFragment: MonthBillFragment? = null

    private fun onTabFourClicked(view: View) {
        // If the tab shown already is clicked, the handler returns before any transaction, styling
        // or analytics event. This keeps repeated clicks from doing work.
        if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // hideAllFragments only queues hide operations on this transaction. Together with the add
        // or show below, they run in one commit.
        hideAllFragments(transaction)
        // Resetting every tab comes before the styling at the end of this method, so this tab ends
        // up as the only one with the selected colour, icon and flag.
        resetTabSelection()
        MobclickAgent.onEvent(this@DISPF, "mine")
        ImmersionBar
            .with(this)
            .statusBarDarkFont(true)
            .init()
        // On the first visit a new instance is added to fl_main. Later visits only show the hidden
        // instance, which keeps its existing views and state.
        if (accountFragment == null) {
            accountFragment = MonthBillFragment()
            transaction.add(R.id.fl_main, accountFragment!!)
        } else {
            transaction.show(accountFragment!!)
        }
        findViewById<TextView>(R.id.tv_four).setTextColor(this.resources.getColor(2131099696))

        findViewById<ImageView>(R.id.iv_four).setImageResource(2131558412)
        findViewById<LinearLayout>(R.id.ll_four).isSelected = true
        // Nothing queued above takes effect until this commit.
        transaction.commit()


    }

    private fun onTabTwoClicked(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabSelection()
        MobclickAgent.onEvent(this@DISPF, "home")
        ImmersionBar
            .with(this)
            .statusBarDarkFont(true)
            .init()
        // This follows the same lazy add-or-show steps as the fourth tab, here for homeFragment.
        if (homeFragment == null) {
            homeFragment = CallVideoFragment()
            transaction.add(R.id.fl_main, homeFragment!!)
        } else {
            transaction.show(homeFragment!!)
        }

        findViewById<TextView>(R.id.tv_two).setTextColor(this.resources.getColor(2131099696))
        findViewById<ImageView>(R.id.iv_two).setImageResource(2131558434)
        findViewById<LinearLayout>(R.id.ll_two).isSelected = true

        transaction.commit()
    }

    private fun onTabThreeClicked(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabSelection()
        MobclickAgent.onEvent(this@DISPF, "mine")
        ImmersionBar
            .with(this)
            .statusBarDarkFont(true)
            .init()
        // This follows the same lazy add-or-show steps, here for mineFragment.
        if (mineFragment == null) {
            mineFragment = MineFragment()
            transaction.add(R.id.fl_main, mineFragment!!)
        } else {
            transaction.show(mineFragment!!)
        }
        findViewById<TextView>(R.id.tv_three).setTextColor(this.resources.getColor(2131099696))
        findViewById<ImageView>(R.id.iv_three).setImageResource(2131558585)
        findViewById<LinearLayout>(R.id.ll_three).isSelected = true
        transaction.commit()

    }

    private fun onTabOneClicked(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabSelection()
        MobclickAgent.onEvent(this@DISPF, "tax")
        ImmersionBar
            .with(this)
            .statusBarDarkFont(true)
            .init()
        // ringFragment is already set by initView, so the first click on this tab normally goes to
        // the show branch.
        if (ringFragment == null) {
            ringFragment = RingHomeFragment()
            transaction.add(R.id.fl_main, ringFragment!!)
        } else {
            transaction.show(ringFragment!!)
        }
        findViewById<TextView>(R.id.tv_one).setTextColor(this.resources.getColor(2131099696))

        findViewById<ImageView>(R.id.iv_one).setImageResource(2131558539)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        transaction.commit()
    }

    /**
     * Example: a press at t=10000 shows the toast and stores 10000. A press at 11500, 1500 ms
     * later, finishes the activity. A press at 12500 instead, 2500 ms later, shows the toast again
     * and starts a new window.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {

            this.finish()
        }
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Fields that are still null, for tabs never opened, are skipped. The caller owns the
     * transaction and commits it.
     */
    private fun hideAllFragments(transaction: FragmentTransaction) {
        if (ringFragment != null) {
            transaction.hide(ringFragment!!)
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment!!)
        }
        if (accountFragment != null) {
            transaction.hide(accountFragment!!)
        }
    }

    override fun setupViews() {
    }

    override fun getLayoutId(): Int {
        return 2131492905
    }

    override fun initView(savedInstanceState: Bundle?) {
        val currentTimeMillis = System.currentTimeMillis()
        // After a recreation the fragment manager brings back the old tabs' fragments, which the
        // fields no longer hold. They are removed, so fl_main only holds the tabs added from here.
        supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.fragments.filter { it.id == R.id.fl_main }.forEach { remove(it) }
        }.commit()
        // Creating ringFragment here is what lets showDefaultTab use !!. This has to come before
        // showDefaultTab.
        if (ringFragment == null) {
            ringFragment = RingHomeFragment()
        }
        showDefaultTab()
        // The listeners are set after showDefaultTab, so ll_one is already selected and a click on
        // it returns early.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { onTabOneClicked(it) }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener { onTabTwoClicked(it) }
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener { onTabThreeClicked(it) }
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener { onTabFourClicked(it) }
    }


    /**
     * Sets the unselected colour, icon and flag on all four tabs. The click handler then restyles
     * only the chosen tab, and fragments are left untouched here.
     */
    private fun resetTabSelection() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(this.resources.getColor(2131099729))
        findViewById<TextView>(R.id.tv_two).setTextColor(this.resources.getColor(2131099729))
        findViewById<TextView>(R.id.tv_three).setTextColor(this.resources.getColor(2131099729))
        findViewById<TextView>(R.id.tv_four).setTextColor(this.resources.getColor(2131099729))
        findViewById<ImageView>(R.id.iv_one).setImageResource(2131558532)

        findViewById<ImageView>(R.id.iv_two).setImageResource(2131558433)
        findViewById<ImageView>(R.id.iv_three).setImageResource(2131558583)
        findViewById<ImageView>(R.id.iv_four).setImageResource(2131558410)
    }

    /**
     * Called once from initView. It adds ringFragment without checking or hiding anything, because
     * no other fragment exists yet.
     */
    private fun showDefaultTab() {
        ImmersionBar
            .with(this)
            .statusBarDarkFont(true)
            .init()
        // This is a separate transaction, committed after the removal transaction in initView.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fl_main, ringFragment!!)
            .commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(this.resources.getColor(2131099696))
        findViewById<ImageView>(R.id.iv_one).setImageResource(2131558539)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true

    }
}
