/*
 * Tests the month bill view by opening the fourth tab of DISPF, then adding, editing and deleting
 * bills through AppendBillActivity and reading totals and rows back from MonthBillFragment.
 * complete runs the add screen and hands its result back to the month view. It goes through main
 * when the screen was opened by an intent, or calls onActivityResult with request code 100 when it
 * was not. Bills are kept through AppUtils under billInfoList, which the first test reads after
 * its last delete.
 */
package com.renrarex.dfgdgc.nmbhjb

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrarex.dfgdgc.DISPF
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DateBills
import com.squareup.picasso.PicassoProvider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ys.callshow.sound.wave.R
import core.data.local.cache.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stub.server.StubServer
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LedgerTest {
    private lateinit var main: DISPF
    private lateinit var f: MonthBillFragment
    /**
     * Digit key ids indexed by digit value, for use by keys.
     */
    private val keyIds = intArrayOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)

    @Before
    fun start() {
        StubServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ShadowEnvironment.addExternalDir("sdcard")
        // Grants MANAGE_EXTERNAL_STORAGE before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        main = Robolectric.buildActivity(DISPF::class.java).setup().get()
        main.findViewById<View>(R.id.ll_four).performClick()
        idle()
        f = main.supportFragmentManager.fragments.filterIsInstance<MonthBillFragment>().single()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun text(id: Int) = f.requireView().findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = f.requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** Runs the add/edit screen that [started] opens: [input], finish, then its result back to the month view. */
    private fun complete(started: Intent?, input: AppendBillActivity.() -> Unit) {
        val a = Robolectric.buildActivity(AppendBillActivity::class.java, started).setup().get()
        a.input()
        a.findViewById<View>(R.id.tv_finish).performClick()
        idle()
        // With an intent, the result returns through main's pending request; otherwise the
        // fragment is called directly with code 100 and no data.
        if (started != null) shadowOf(main).receiveResult(started, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        else f.onActivityResult(100, shadowOf(a).resultCode, null)
        idle()
    }

    /**
     * Types an amount: '.' presses tv_dot and each digit c presses keyIds[c - '0'], so "12.5"
     * presses 1, 2, dot, 5.
     */
    private fun AppendBillActivity.keys(s: String) = s.forEach { findViewById<View>(if (it == '.') R.id.tv_dot else keyIds[it - '0']).performClick() }

    /** A bill added on the add screen; the month view's add button opens it only for the first ([button]). */
    private fun add(category: Int, amount: String, day: String? = null, button: Boolean = false) {
        if (button) f.requireView().findViewById<View>(R.id.iv_append_bill).performClick()
        complete(if (button) shadowOf(main).nextStartedActivity else null) {
            // Salary sits on the income side, so ll_income is chosen before the category.
            if (category == R.id.rb_salary) findViewById<View>(R.id.ll_income).performClick()
            findViewById<View>(category).performClick()
            day?.let {
                findViewById<View>(R.id.tv_time).performClick()
                // The picker's month is 0-based, so "2024-03-10" becomes updateDate(2024, 2, 10).
                val (y, m, d) = it.split("-").map { n -> n.toInt() }
                (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(y, m - 1, d); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
                idle()
            }
            keys(amount)
        }
    }

    private fun pickMonth(y: Int, m: Int) {
        f.requireView().findViewById<View>(R.id.ll_month_choose).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(y, m - 1, 1); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
    }

    private fun rv(): RecyclerView = f.requireView().findViewById<RecyclerView>(R.id.rv_month_bill).apply {
        // Measures and lays out at 1080x4000 so the list creates child views for rows() to read.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /** The rows shown: a day's label, or a bill's category and amount. */
    private fun rows() = rv().let { r ->
        (0 until r.childCount).map { r.getChildAt(it) }.map { v ->
            v.findViewById<TextView>(R.id.tv_day)?.text?.toString()?.substringBefore(" ")
                ?: (v.findViewById<TextView>(R.id.tv_title).text.toString() + v.findViewById<TextView>(R.id.tv_bill_amount).text)
        }
    }

    private fun findText(v: View, s: String): View? = when {
        v is TextView && v.text.toString() == s -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), s) }.firstOrNull()
        else -> null
    }

    private fun delete(row: Int) {
        (findText(rv().getChildAt(row), "删除")!!.parent as View).performClick()
        idle()
    }

    /** Pulls: [pull] starts it, then the list's slide-in ends as a drawn frame would end it. */
    private fun pull(pull: SmartRefreshLayout.() -> Boolean) {
        assertTrue(f.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).pull())
        // Three seconds lets the pull finish and the month switch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        rv().animation?.getTransformation(Long.MAX_VALUE, Transformation())
    }

    private fun month() = text(R.id.tv_year) + "-" + text(R.id.tv_month)
    /**
     * stripTrailingZeros lets "12.50" read as "12.5" and "0.00" as "0".
     */
    private fun total(id: Int) = BigDecimal(text(id)).stripTrailingZeros().toPlainString()

    @Test
    fun addShowsInMonthThenEditAndDelete() {
        // The view starts on the current month with the no-bill panel shown.
        val now = SimpleDateFormat("yyyy-MM").format(Date())
        assertEquals(now, month())
        assertTrue(shown(R.id.ll_month_no_bill))
        add(R.id.rb_food, "12.5", button = true)
        assertEquals(listOf("12.5", "0"), listOf(total(R.id.tv_expend), total(R.id.tv_income)))
        assertEquals(SimpleDateFormat("MM月dd日").format(Date()), rows()[0])
        assertEquals("餐饮-12.5", rows()[1])

        rv().getChildAt(1).findViewById<View>(R.id.tv_title).performClick()
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(AppendBillActivity::class.java.name, edit.component!!.className)
        // Editing passes isAppend 2, the bill's amount and the month being viewed.
        assertEquals(2, edit.getIntExtra("isAppend", 0))
        assertEquals("12.5", edit.getStringExtra("billAmount"))
        assertEquals(now, edit.getStringExtra("chooseMonth"))
        // Typing 20 replaces 12.5 rather than appending to it.
        complete(edit) { keys("20") }
        assertEquals("20", total(R.id.tv_expend))
        assertEquals("餐饮-20", rows()[1])

        delete(1)
        assertEquals("0", total(R.id.tv_expend))
        assertTrue(shown(R.id.ll_month_no_bill))
        // The day entry stays stored, with an empty bill list, after its only bill is deleted.
        assertEquals(0, AppUtils.getData<List<DateBills>>("billInfoList")!!.single().jzHomeBillBean!!.dailyBillDetailList!!.size)
    }

    @Test
    fun deletingBillsAndDaysUpdatesTotals() {
        add(R.id.rb_food, "5", "2024-03-10")
        add(R.id.rb_shopping, "7", "2024-03-10")
        add(R.id.rb_salary, "100", "2024-03-12")
        pickMonth(2024, 3)
        assertEquals(listOf("12", "100"), listOf(total(R.id.tv_expend), total(R.id.tv_income)))
        // Days are listed newest first and bills within a day keep the order they were added;
        // expend sums 5 + 7 = 12.
        assertEquals(listOf("03月12日", "工资+100", "03月10日", "餐饮-5", "购物-7"), rows())
        // Row 3 is the first bill of 03-10; deleting it leaves 7.
        delete(3)
        assertEquals(listOf("03月12日", "工资+100", "03月10日", "购物-7"), rows())
        assertEquals("7", total(R.id.tv_expend))
        // Deleting a day's last bill removes its day label too.
        delete(3)
        assertEquals(listOf("03月12日", "工资+100"), rows())
        assertEquals("0", total(R.id.tv_expend))
        add(R.id.rb_food, "3", "2024-03-12")
        assertEquals(listOf("03月12日", "工资+100", "餐饮-3"), rows())
        // Deleting a day-label row removes the whole day, both the 100 income and the 3 expense,
        // so both totals drop to 0.
        delete(0)
        assertEquals(listOf("0", "0"), listOf(total(R.id.tv_expend), total(R.id.tv_income)))
        assertTrue(shown(R.id.ll_month_no_bill))
    }

    @Test
    fun pullMovesToTheNearestMonthWithBills() {
        add(R.id.rb_food, "5", "2024-05-01")
        add(R.id.rb_food, "1", "2024-01-01")
        add(R.id.rb_food, "3", "2024-03-01")
        pickMonth(2024, 3)
        assertEquals("3", total(R.id.tv_expend))
        // From 2024-03, refresh jumps to 2024-05, skipping the empty April. Each load-more then
        // steps back to the next earlier month with bills, 03 and then 01, and stays on 01 when
        // none is earlier.
        pull { autoRefresh() }
        assertEquals("2024-05", month())
        assertEquals("5", total(R.id.tv_expend))
        for (expected in listOf("2024-03", "2024-01", "2024-01")) {
            pull { autoLoadMore() }
            assertEquals(expected, month())
        }
        assertEquals("1", total(R.id.tv_expend))
    }
}
