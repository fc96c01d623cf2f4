/*
 * Robolectric tests of AppendBillActivity, the ledger's add and edit screen. Bills are read back
 * through AppUtils under billInfoList as a list of DateBills months. Each month holds daily lists,
 * and each day holds its bills and its totals. The helpers drive the screen's own views: keypad
 * keys, category buttons, the date picker and the remark field. An edit opens the screen with
 * isAppend 2 and the bill's fields in the intent. A saved edit must end with a toast, result code
 * 100 and the edited SingleBillBean.
 */
package com.app.ledger.bill

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renrarex.dfgdgc.nmbhjb.AppendBillActivity
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DateBills
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.SingleBillBean
import com.ys.callshow.sound.wave.R
import core.data.local.cache.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppendBillTest {
    private lateinit var a: AppendBillActivity
    /**
     * Index n holds the view id of digit key n, so a digit char minus '0' finds its key.
     */
    private val digits = intArrayOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)

    private fun open(intent: Intent? = null) {
        a = Robolectric.buildActivity(AppendBillActivity::class.java, intent).setup().get()
    }

    /**
     * Maps '.', '+' and '-' to their keys, 'C' to clear, '=' to the finish key and any other char
     * to a digit.
     */
    private fun keys(s: String) = s.forEach {
        a.findViewById<View>(when (it) {
            '.' -> R.id.tv_dot
            '+' -> R.id.tv_plus
            '-' -> R.id.tv_minus
            'C' -> R.id.rl_clear
            '=' -> R.id.tv_finish
            else -> digits[it - '0']
        }).performClick()
        // Runs the work queued on the main looper after each key, so later presses and asserts see
        // its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun amount() = a.findViewById<TextView>(R.id.tv_amount).text.toString()
    private fun finishLabel() = a.findViewById<TextView>(R.id.tv_finish).text.toString()

    private fun type(s: String) {
        // Sets the display to 0 by hand, so each sequence starts fresh without pressing clear.
        a.findViewById<TextView>(R.id.tv_amount).text = "0"
        keys(s)
    }

    private fun pickDate(y: Int, m: Int, d: Int) {
        // Tapping the date label opens the DatePickerDialog that is read below.
        a.findViewById<TextView>(R.id.tv_time).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based, so calendar month 3 is passed as 2.
            updateDate(y, m - 1, d)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun add(category: Int, amount: String, y: Int, m: Int, d: Int, remark: String = "") {
        open()
        fill(category, amount, y, m, d, remark)
    }

    private fun fill(category: Int, amount: String, y: Int, m: Int, d: Int, remark: String) {
        // Salary is on the income side, so the income tab is opened before the category is tapped.
        if (category == R.id.rb_salary) a.findViewById<View>(R.id.ll_income).performClick()
        a.findViewById<TextView>(category).performClick()
        pickDate(y, m, d)
        a.findViewById<EditText>(R.id.et_remarks).setText(remark)
        // The amount followed by '=' saves the bill, after which the screen must be finishing.
        keys("$amount=")
        assertTrue(a.isFinishing)
    }

    /**
     * The !! fails the test when nothing was stored.
     */
    private fun months() = AppUtils.getData<List<DateBills>>("billInfoList")!!
    /**
     * single requires exactly one month with the key, such as "2024-03".
     */
    private fun month(key: String) = months().single { it.date == key }.jzHomeBillBean!!

    private fun edit(month: String, day: String, bill: String) {
        val d = month(month).dailyBillDetailList!!.single { it.billDate == day }
        val b = d.userAccountBooks!!.single { it.billName == bill }
        // Passes the bill's id, day id, fields and month as the edit screen reads them.
        open(Intent().putExtra("isAppend", 2).putExtra("billId", b.id).putExtra("dailyBillId", b.dailyBillId)
            .putExtra("billTypeName", b.billTypeName).putExtra("billName", b.billName).putExtra("billAmount", b.billAmount)
            .putExtra("billDate", b.billDate).putExtra("remarks", b.remarks).putExtra("chooseMonth", month))
    }

    private fun saved(): SingleBillBean {
        // A saved edit must show this toast, set result code 100 and return the edited bean.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(100, shadowOf(a).resultCode)
        return shadowOf(a).resultIntent.getSerializableExtra("singleBillBean") as SingleBillBean
    }

    @Test
    fun addSavesBillUnderItsMonthAndDay() {
        open()
        a.findViewById<View>(R.id.ll_income).performClick()
        a.findViewById<View>(R.id.rb_salary).performClick()
        keys("9")
        // Switching back to expense clears the typed 9 and hides the info panel, as the next two
        // asserts check.
        a.findViewById<View>(R.id.ll_expend).performClick()
        assertEquals("0", amount())
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_append_bill_info).visibility)
        fill(R.id.rb_food, "12.5", 2024, 3, 10, "lunch")
        val m = month("2024-03")
        assertEquals("12.5", m.totalExpenditureAmount)
        assertEquals("0", m.totalIncomeAmount)
        val day = m.dailyBillDetailList!!.single()
        assertEquals("03月10日", day.billDate)
        // 2024-03-10 was a Sunday, so weekFlag reads 星期日.
        assertEquals("星期日", day.weekFlag)
        val b = day.userAccountBooks!!.single()
        // Checks name, side, date, amount, remark and billType together. The amount keeps its
        // typed form, 12.5.
        assertEquals(listOf("餐饮", "支出", "2024-03-10", "12.5", "lunch", "2"),
            listOf(b.billName, b.billTypeName, b.billDate, b.billAmount, b.remarks, b.billType.toString()))
    }

    @Test
    fun keypadLimitsAndEvaluation() {
        open()
        // Leading zeros are dropped, so 007 shows 7.
        keys("007")
        assertEquals("7", amount())
        // The integer part stops at eight digits and the fraction at two, and a second dot is
        // ignored. So 1111111111.999. shows 11111111.99.
        type("1111111111.999.")
        assertEquals("11111111.99", amount())
        // An operator pressed after a whole expression evaluates it first: 3+4 becomes 7.00 and
        // the new + is appended. While an operator is on the display, the finish key reads =.
        type("3+4+")
        assertEquals("7.00+", amount())
        assertEquals("=", finishLabel())
        // An operator pressed right after another replaces it, so -+- leaves a single minus before
        // 2.25.
        keys("-+-2.25")
        assertEquals("7.00-2.25", amount())
        // = evaluates 7.00-2.25 to 4.75, and the finish key goes back to 完成.
        keys("=")
        assertEquals("4.75", amount())
        assertEquals("完成", finishLabel())
        // A second operand cannot start with two zeros, and a digit typed after a lone 0 replaces
        // it, giving 5+7.
        type("5+00")
        assertEquals("5+0", amount())
        keys("7")
        assertEquals("5+7", amount())
        // A dot with no operand before it gets a leading 0, so 12+. shows 12+0.
        type("12+.")
        assertEquals("12+0.", amount())
        // Results may go below zero and keep two decimals: 2-5 gives -3.00, and +1 then gives
        // -2.00.
        type("2-5=")
        assertEquals("-3.00", amount())
        keys("+1=")
        assertEquals("-2.00", amount())
        // Clearing past the last digit leaves 0 rather than an empty display.
        type("12CCC")
        assertEquals("0", amount())
        // After 5+ and a clear, = leaves 5.00 on the display.
        type("5+C=")
        assertEquals("5.00", amount())
    }

    @Test
    fun zeroOrNegativeAmountIsRefused() {
        open()
        a.findViewById<TextView>(R.id.rb_food).performClick()
        // Each sequence ends in saving zero or less: nothing typed, 0., and 2-5 evaluated to -3.00
        // and then finished.
        for (s in listOf("=", "0.=", "2-5==")) {
            type(s)
            assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
        }
        // A refused amount keeps the screen open and writes nothing to the store.
        assertFalse(a.isFinishing)
        assertNull(AppUtils.getData<List<DateBills>>("billInfoList"))
    }

    @Test
    fun editSameDayAdjustsTotals() {
        add(R.id.rb_food, "5", 2024, 3, 10)
        add(R.id.rb_shopping, "7", 2024, 3, 10)
        edit("2024-03", "03月10日", "餐饮")
        // Edit mode starts with the bill's amount in the display.
        assertEquals("5", amount())
        a.findViewById<TextView>(R.id.rb_snack).performClick()
        // The first key replaces the prefilled 5 instead of appending to it, so 8= saves 8.
        keys("8=")
        assertEquals("8", saved().billAmount.toString())
        val m = month("2024-03")
        // The food bill of 5 becomes a snack bill of 8 on the same day. The month and the day both
        // total 8 + 7 = 15, and the bill keeps its place ahead of 购物.
        assertEquals("15", m.totalExpenditureAmount)
        val day = m.dailyBillDetailList!!.single()
        assertEquals("15", day.expenditureAmount)
        assertEquals(listOf("零食", "购物"), day.userAccountBooks!!.map { it.billName })
    }

    @Test
    fun editToOtherDayAndOtherMonthMovesTheBill() {
        add(R.id.rb_food, "5", 2024, 3, 10)
        add(R.id.rb_shopping, "7", 2024, 3, 10)
        add(R.id.rb_home, "1", 2024, 3, 20)
        edit("2024-03", "03月10日", "购物")
        // Moving 购物 7 from the 10th to the 15th leaves three days, listed newest first, with the
        // month still at 5 + 7 + 1 = 13.
        pickDate(2024, 3, 15)
        keys("=")
        saved()
        var m = month("2024-03")
        assertEquals("13", m.totalExpenditureAmount)
        assertEquals(listOf("03月20日", "03月15日", "03月10日"), m.dailyBillDetailList!!.map { it.billDate })
        // Read oldest first, the days hold 5 on the 10th, 7 on the 15th and 1 on the 20th.
        assertEquals(listOf("5", "7", "1"), m.dailyBillDetailList!!.reversed().map { it.expenditureAmount })

        edit("2024-03", "03月10日", "餐饮")
        // Moving 餐饮 to January with a new amount of 9 empties the 10th, which disappears, and
        // drops March to 7 + 1 = 8.
        pickDate(2024, 1, 5)
        keys("9=")
        saved()
        // Months are kept oldest first.
        assertEquals(listOf("2024-01", "2024-03"), months().map { it.date })
        m = month("2024-03")
        assertEquals("8", m.totalExpenditureAmount)
        assertEquals(listOf("03月20日", "03月15日"), m.dailyBillDetailList!!.map { it.billDate })
        assertEquals("9", month("2024-01").totalExpenditureAmount)

        // Moving January's only bill to May removes the emptied month and adds May after March.
        edit("2024-01", "01月05日", "餐饮")
        pickDate(2024, 5, 1)
        keys("=")
        saved()
        assertEquals(listOf("2024-03", "2024-05"), months().map { it.date })
    }

    @Test
    fun incomeEditKeepsIncomeSide() {
        add(R.id.rb_salary, "100", 2024, 3, 12)
        edit("2024-03", "03月12日", "工资")
        // An income bill opens with the expense tab hidden, and editing it to 120 changes only the
        // income total.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_expend).visibility)
        keys("120=")
        saved()
        val m = month("2024-03")
        assertEquals(listOf("120", "0"), listOf(m.totalIncomeAmount, m.totalExpenditureAmount))
    }
}
