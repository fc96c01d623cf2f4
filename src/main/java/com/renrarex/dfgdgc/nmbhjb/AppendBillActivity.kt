/*
 * A bill-entry screen: the user picks the expense or income tab, chooses a category from one of
 * two MultiRadioGroups, types an amount on an on-screen keypad that allows one pending plus or
 * minus operation, picks a date and taps finish. The amount lives only as text in tv_amount, and
 * appendDigit, appendDecimalPoint, onPlusClick, onMinusClick, onClearClick and calculateAmount all
 * parse and rewrite that one string. The text of tv_finish doubles as state: "=" means an
 * expression is pending and the next tap evaluates it, and any other label makes the tap hand off
 * to AppendBillAction. With isAppend set to 2 the screen edits an existing bill: initView preloads
 * the fields from intent extras and preselects the matching radio button, and the tab handlers no
 * longer reset the form. addBillToBean merges the entered bill into a DailyBillBean's per-day list
 * and running totals.
 */
package com.renrarex.dfgdgc.nmbhjb

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.app.ledger.bill.AppendBillAction
import com.app.util.DateUtils
import app.common.util.PreferenceStore
import app.util.core.TopBarHelper
import app.util.core.ClickHelper
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DailyBillBean
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DailyBillBean.DailyBillDetail
import com.renrarex.dfgdgc.nmbhjb.jjklmn.MultiRadioGroup
import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.keyboard.core.view.util.KeyboardUtils
import com.permission.util.requestPermission
import com.umeng.analytics.MobclickAgent
import com.ys.callshow.sound.wave.R
import kotlinx.android.synthetic.main.activity_got_retailer.*
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AppendBillActivity : BaseActivity() {

    /**
     * Set by the category listeners from the checked view id, or from the "billName" extra in edit
     * mode. An unrecognised id stores an empty string. addBillToBean dereferences it with !!, so
     * it must be non-null by then.
     */
    var categoryName: String? = null
    /**
     * Always a "yyyy-MM-dd" string. It starts as today, is replaced by the date picker or the
     * "billDate" extra, and addBillToBean splits it on "-" into three parts.
     */
    var selectedDate: String? = null
    /**
     * Assigned only in edit mode, and only when the "chooseMonth" extra is present.
     */
    var chooseMonth: String? = null

    /**
     * Id of the currently checked category button, or -1 before any selection. The tab handlers
     * use it to uncheck that button.
     */
    var checkedId = -1
    /**
     * Cleared by the first key press of any kind; the digit and dot handlers use it to decide
     * whether to wipe a preloaded amount.
     */
    var firstInput = true
    /**
     * Display height in pixels, used as the unit for the half-screen scroll offsets.
     */
    var screenHeight = 0

    /**
     * 1 adds a new bill and 2 edits an existing one. The default of 1 comes from the intent extra
     * read in initView.
     */
    var isAppend = 1
    var billId: Long = 0
    /**
     * Filled only in edit mode from the "dailyBillId" extra; it stays 0 for a new bill.
     */
    var dailyBillId: Long = 0
    /**
     * 2 is expense and 1 is income, matching the labels addBillToBean writes. It starts at 2
     * because the expense tab is the one shown first.
     */
    var billType = 2
    var billDate: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_got_retailer
    }

    /**
     * Wires the back button, both tabs, both category groups, the date label and every keypad key.
     * The digit keys go to onDigitNClick, the finish key to onEqualClick and the clear key to
     * onClearClick.
     */
    override fun initListeners() {
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener { view -> onBackClick(view) }

        val ll_expend = findViewById<LinearLayout>(R.id.ll_expend)
        ll_expend.setOnClickListener { view -> onExpendTabClick(view) }

        val ll_income = findViewById<LinearLayout>(R.id.ll_income)
        ll_income.setOnClickListener { view -> onIncomeTabClick(view) }

        val mrg_expend = findViewById<MultiRadioGroup>(R.id.mrg_expend)
        // On every expense selection this records an analytics event, stores the id in checkedId
        // and forces billType to 2. It then maps the id to a category name, and for some ids
        // scrolls so the lower part of the form can be seen.
        mrg_expend.setOnCheckedChangeListener(object : MultiRadioGroup.CheckedChangeListener {
            override fun onCheckedChanged(group: MultiRadioGroup?, checkedId: Int) {
                MobclickAgent.onEvent(this@AppendBillActivity, "expendType")
                this@AppendBillActivity.checkedId = checkedId
                billType = 2
                when (checkedId) {
                    2131296729 -> {
                        categoryName = "办公"
                        // Posted rather than run at once, so the scroll happens after this
                        // listener returns, by which point the info panel has been made visible
                        // below.
                        scrollFullDownLater()
                    }
                    2131296730 -> {
                        categoryName = "宠物"
                        scrollFullDownLater()
                    }
                    2131296731 -> {
                        categoryName = "餐饮"
                    }
                    2131296732 -> {
                        categoryName = "礼金"
                        scrollFullDownLater()
                    }
                    2131296733 -> {
                        categoryName = "其他"
                        scrollFullDownLater()
                    }
                    2131296734 -> {
                        categoryName = "服饰"
                    }
                    2131296735 -> {
                        categoryName = "购物"
                    }
                    2131296737 -> {
                        categoryName = "孩子"
                    }
                    2131296741 -> {
                        categoryName = "居家"
                    }
                    2131296742 -> {
                        categoryName = "交通"
                    }
                    2131296744 -> {
                        categoryName = "捐赠"
                        scrollFullDownLater()
                    }
                    2131296745 -> {
                        categoryName = "快递"
                        scrollFullDownLater()
                    }
                    2131296747 -> {
                        categoryName = "零食"
                    }
                    2131296748 -> {
                        categoryName = "礼物"
                        scrollFullDownLater()
                    }
                    2131296749 -> {
                        categoryName = "旅行"
                        // Scrolls at once to an absolute offset of half the screen height; on a
                        // 1920 px display that is y = 960. Because it runs before the panel is
                        // shown, it scrolls within the current content height.
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296750 -> {
                        categoryName = "美容"
                    }
                    2131296751 -> {
                        categoryName = "汽车"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296753 -> {
                        categoryName = "亲友"
                        scrollFullDownLater()
                    }
                    2131296754 -> {
                        categoryName = "日用"
                    }
                    2131296755 -> {
                        categoryName = "蔬菜"
                    }
                    2131296756 -> {
                        categoryName = "水果"
                    }
                    2131296757 -> {
                        categoryName = "书籍"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296758 -> {
                        categoryName = "社交"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296759 -> {
                        categoryName = "数码"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296761 -> {
                        categoryName = "通讯"
                    }
                    2131296762 -> {
                        categoryName = "维修"
                        scrollFullDownLater()
                    }
                    2131296763 -> {
                        categoryName = "学习"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296764 -> {
                        categoryName = "运动"
                    }
                    2131296765 -> {
                        categoryName = "医疗"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296766 -> {
                        categoryName = "烟酒"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    2131296767 -> {
                        categoryName = "娱乐"
                    }
                    2131296768 -> {
                        categoryName = "长辈"
                    }
                    2131296769 -> {
                        categoryName = "住房"
                    }
                    else -> {
                        // Any id outside the table leaves an empty category name, and the info
                        // panel still opens below.
                        categoryName = ""
                    }
                }
                // The amount, date and remark panel appears only after a category has been chosen.
                ll_append_bill_info.visibility = View.VISIBLE
            }
        })

        val mrg_income = findViewById<MultiRadioGroup>(R.id.mrg_income)
        // The income group has its own id table and sets billType to 1. A name may appear in both
        // groups under different ids, so the name alone does not say which group set it.
        mrg_income.setOnCheckedChangeListener(object : MultiRadioGroup.CheckedChangeListener {
            override fun onCheckedChanged(group: MultiRadioGroup?, checkedId: Int) {
                MobclickAgent.onEvent(this@AppendBillActivity, "incomeType")
                this@AppendBillActivity.checkedId = checkedId
                billType = 1
                when (checkedId) {
                    2131296736 -> {
                        categoryName = "工资"
                    }
                    2131296746 -> {
                        categoryName = "理财"
                    }
                    2131296738 -> {
                        categoryName = "礼金"
                    }
                    2131296739 -> {
                        categoryName = "其他"
                    }
                    2131296740 -> {
                        categoryName = "兼职"
                    }
                    else -> {
                        categoryName = ""
                    }
                }
                ll_append_bill_info.visibility = View.VISIBLE
            }
        })

        val tv_time = findViewById<TextView>(R.id.tv_time)
        // The date label opens the picker through ClickHelper rather than through a plain click
        // listener.
        ClickHelper.setOnClick(tv_time, object : ClickHelper.Listener {
            override fun onClick() {
                showDatePicker()
            }
        })


        // Each keypad key forwards to a handler that edits the tv_amount text; none of them keeps
        // a numeric value apart from that text.
        val tv_0 = findViewById<TextView>(R.id.tv_0)
        tv_0.setOnClickListener { view -> onDigit0Click(view) }
        val tv_1 = findViewById<TextView>(R.id.tv_1)
        tv_1.setOnClickListener { view -> onDigit1Click(view) }
        val tv_2 = findViewById<TextView>(R.id.tv_2)
        tv_2.setOnClickListener { view -> onDigit2Click(view) }
        val tv_3 = findViewById<TextView>(R.id.tv_3)
        tv_3.setOnClickListener { view -> onDigit3Click(view) }
        val tv_4 = findViewById<TextView>(R.id.tv_4)
        tv_4.setOnClickListener { view -> onDigit4Click(view) }
        val tv_5 = findViewById<TextView>(R.id.tv_5)
        tv_5.setOnClickListener { view -> onDigit5Click(view) }
        val tv_6 = findViewById<TextView>(R.id.tv_6)
        tv_6.setOnClickListener { view -> onDigit6Click(view) }
        val tv_7 = findViewById<TextView>(R.id.tv_7)
        tv_7.setOnClickListener { view -> onDigit7Click(view) }
        val tv_8 = findViewById<TextView>(R.id.tv_8)
        tv_8.setOnClickListener { view -> onDigit8Click(view) }
        val tv_9 = findViewById<TextView>(R.id.tv_9)
        tv_9.setOnClickListener { view -> onDigit9Click(view) }
        val tv_dot = findViewById<TextView>(R.id.tv_dot)
        tv_dot.setOnClickListener { view -> onDotClick(view) }
        val tv_plus = findViewById<TextView>(R.id.tv_plus)
        tv_plus.setOnClickListener { view -> onPlusClick(view) }
        val tv_minus = findViewById<TextView>(R.id.tv_minus)
        tv_minus.setOnClickListener { view -> onMinusClick(view) }
        val tv_finish = findViewById<TextView>(R.id.tv_finish)
        tv_finish.setOnClickListener { view -> onEqualClick(view) }
        val rl_clear = findViewById<RelativeLayout>(R.id.rl_clear)
        rl_clear.setOnClickListener { view -> onClearClick(view) }
    }

    /**
     * Sets up the starting expense-tab state with today's date, then switches to edit mode when
     * the intent carries isAppend = 2.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Both preference flags are written as true every time this screen is created.
        PreferenceStore.put("isFirst", true)
        PreferenceStore.put("isFirst3", true)
        TopBarHelper.setupTopBar(this, findViewById<View>(R.id.rl_title) as RelativeLayout)
        // Reacts only while the info panel is open. While the soft keyboard is up it hides the
        // bottom keypad so the two do not overlap, and it shows the remark cursor only during that
        // time.
        KeyboardUtils.addKeyboardVisibilityListener(this, true, object : KeyboardUtils.OnKeyboardVisibilityListener {
            override fun onKeyboardVisibilityChanged(visible: Boolean) {
                if (ll_append_bill_info.visibility == View.VISIBLE) {
                    if (visible) {
                        ll_bottom.visibility = View.GONE
                        et_remarks.isCursorVisible = true
                    } else {
                        ll_bottom.visibility = View.VISIBLE
                        et_remarks.isCursorVisible = false
                    }
                }
            }
        })

        // Reads the display height once; the category scroll branches divide it by two.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels

        // The starting state shows the expense tab in bold with its group visible, the income
        // group gone and the info panel hidden until a category is chosen.
        view_expend.visibility = View.VISIBLE
        view_income.visibility = View.INVISIBLE
        tv_expend.typeface = Typeface.DEFAULT_BOLD
        tv_income.typeface = Typeface.DEFAULT
        mrg_expend.visibility = View.VISIBLE
        mrg_income.visibility = View.GONE
        ll_append_bill_info.visibility = View.GONE
        val calendar = Calendar.getInstance()
        // The same "yyyy-MM-dd" pattern is used for the label, for selectedDate, for the picker
        // result and in isDateBefore, so the values stay comparable.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        tv_time.text = simpleDateFormat.format(calendar.time)
        selectedDate = simpleDateFormat.format(calendar.time)

        // A missing isAppend extra defaults to 1, which means add mode.
        isAppend = intent.getIntExtra("isAppend", 1)
        billId = intent.getLongExtra("billId", 0)
        intent.getLongExtra("billDateId", 0)
        // The edit mode branch. Every field is preloaded from the intent, and only the tab that
        // matches the bill stays visible, so its type cannot be switched.
        if (isAppend == 2) {
            val chooseMonthTemp = intent.getStringExtra("chooseMonth")
            if (chooseMonthTemp != null) {
                chooseMonth = chooseMonthTemp
            }

            // The category name drives which radio button is preselected in the branches below.
            categoryName = intent.getStringExtra("billName")

            // Shown exactly as passed in. The firstInput handling makes the first digit or dot
            // pressed replace it.
            val billAmount = intent.getStringExtra("billAmount")
            tv_amount.text = billAmount

            // Stored into selectedDate as it is, so it must use the "yyyy-MM-dd" form that
            // addBillToBean splits.
            billDate = intent.getStringExtra("billDate")
            selectedDate = billDate
            tv_time.text = billDate

            val remarks = intent.getStringExtra("remarks")
            et_remarks.setText(remarks)

            val billTypeName = intent.getStringExtra("billTypeName")
            dailyBillId = intent.getLongExtra("dailyBillId", 0)
            // The prefix is the same label addBillToBean writes for billType 2; any other value is
            // handled as income.
            if (billTypeName.startsWith("支出")) {
                billType = 2
                ll_income.visibility = View.GONE
                view_expend.visibility = View.GONE
                view_income.visibility = View.INVISIBLE
                tv_expend.typeface = Typeface.DEFAULT_BOLD
                tv_income.typeface = Typeface.DEFAULT
                mrg_expend.visibility = View.VISIBLE
                mrg_income.visibility = View.GONE

                // Starts as the id the last branch below also assigns, so a name missing from the
                // table falls back to that button.
                var resourceId = 2131296731
                // The reverse of the expense listener's table: the name picks the button id. Names
                // on lower rows also scroll, either through scrollFullDownLater or through a
                // delayed half-screen scroll.
                when (categoryName) {
                    "亲友" -> {
                        resourceId = 2131296753
                        scrollFullDownLater()
                    }
                    "书籍" -> {
                        resourceId = 2131296757
                        scrollFullDownLater()
                    }
                    "住房" -> {
                        resourceId = 2131296769
                    }
                    "交通" -> {
                        resourceId = 2131296742
                    }
                    "其他" -> {
                        resourceId = 2131296733
                        scrollFullDownLater()
                    }
                    "办公" -> {
                        resourceId = 2131296729
                        scrollFullDownLater()
                    }
                    "医疗" -> {
                        resourceId = 2131296765
                        scrollFullDownLater()
                    }
                    "娱乐" -> {
                        resourceId = 2131296767
                    }
                    "学习" -> {
                        resourceId = 2131296763
                        scrollFullDownLater()
                    }
                    "孩子" -> {
                        resourceId = 2131296737
                    }
                    "居家" -> {
                        resourceId = 2131296741
                    }
                    "宠物" -> {
                        resourceId = 2131296730
                        scrollFullDownLater()
                    }
                    "快递" -> {
                        resourceId = 2131296745
                        scrollFullDownLater()
                    }
                    "捐赠" -> {
                        resourceId = 2131296744
                        scrollFullDownLater()
                    }
                    "数码" -> {
                        resourceId = 2131296759
                        // The 300 ms delay lets the panel and radio state settle first. scrollBy
                        // is relative, so it adds half the screen height to whatever offset the
                        // view has by then.
                        scroll.postDelayed(Runnable { scrollForDigital() }, 300)
                    }
                    "日用" -> {
                        resourceId = 2131296754
                    }
                    "旅行" -> {
                        resourceId = 2131296749
                        scroll.postDelayed(Runnable { scrollForTravel() }, 300)
                    }
                    "服饰" -> {
                        resourceId = 2131296734
                    }
                    "水果" -> {
                        resourceId = 2131296756
                    }
                    "汽车" -> {
                        resourceId = 2131296751
                        scrollFullDownLater()
                    }
                    "烟酒" -> {
                        resourceId = 2131296766
                        scroll.postDelayed(Runnable { scrollForSmoking() }, 300)
                    }
                    "社交" -> {
                        resourceId = 2131296758
                        scroll.postDelayed(Runnable { scrollForSocial() }, 300)
                    }
                    "礼物" -> {
                        resourceId = 2131296748
                        scrollFullDownLater()
                    }
                    "礼金" -> {
                        resourceId = 2131296732
                        scrollFullDownLater()
                    }
                    "维修" -> {
                        resourceId = 2131296762
                        scrollFullDownLater()
                    }
                    "美容" -> {
                        resourceId = 2131296750
                    }
                    "蔬菜" -> {
                        resourceId = 2131296755
                    }
                    "购物" -> {
                        resourceId = 2131296735
                    }
                    "运动" -> {
                        resourceId = 2131296764
                    }
                    "通讯" -> {
                        resourceId = 2131296761
                    }
                    "长辈" -> {
                        resourceId = 2131296768
                    }
                    "零食" -> {
                        resourceId = 2131296747
                    }
                    "餐饮" -> {
                        resourceId = 2131296731
                    }
                }
                // Checks the button in code and also writes checkedId and the group's mCheckedId,
                // so the tab handlers and the group agree on the selection.
                val otherRadioButton = findViewById<RadioButton>(resourceId)
                otherRadioButton.isChecked = true
                checkedId = resourceId
                mrg_expend.mCheckedId = resourceId
            } else {
                billType = 1
                ll_expend.visibility = View.GONE
                view_expend.visibility = View.INVISIBLE
                view_income.visibility = View.GONE
                tv_expend.typeface = Typeface.DEFAULT
                tv_income.typeface = Typeface.DEFAULT_BOLD
                mrg_expend.visibility = View.GONE
                mrg_income.visibility = View.VISIBLE

                // Starts as the id the "工资" branch also assigns, so an unmatched income name
                // selects that button.
                var resourceId = 2131296736
                when (categoryName) {
                    "其他" -> {
                        resourceId = 2131296739
                    }
                    "兼职" -> {
                        resourceId = 2131296740
                    }
                    "工资" -> {
                        resourceId = 2131296736
                    }
                    "理财" -> {
                        resourceId = 2131296746
                    }
                    "礼金" -> {
                        resourceId = 2131296738
                    }
                }
                val incomeRadioButton = findViewById<RadioButton>(resourceId)
                incomeRadioButton.isChecked = true
                checkedId = resourceId
                mrg_income.mCheckedId = resourceId
            }
            // In edit mode the panel opens at once, since a category is already selected.
            ll_append_bill_info.visibility = View.VISIBLE
        }
    }

    /**
     * Posts the scroll so it runs after the current UI work has finished.
     */
    fun scrollFullDownLater() {
        scroll.post(Runnable { scrollFullDown() })
    }

    /**
     * Jumps to the bottom of the ScrollView content.
     */
    private fun scrollFullDown() {
        scroll.fullScroll(ScrollView.FOCUS_DOWN)
    }

    /**
     * Each of these four helpers scrolls by half the screen height from the current position; they
     * differ only in name and in which category calls them.
     */
    private fun scrollForSocial() {
        scroll.scrollBy(0, screenHeight / 2)
    }

    private fun scrollForTravel() {
        scroll.scrollBy(0, screenHeight / 2)
    }

    private fun scrollForDigital() {
        scroll.scrollBy(0, screenHeight / 2)
    }

    private fun scrollForSmoking() {
        scroll.scrollBy(0, screenHeight / 2)
    }

    /**
     * In add mode, switching tabs clears the selection, remark, amount and date back to their
     * starting values. In edit mode it only restyles the tabs. requestPermission is called with an
     * empty callback before any of this.
     */
    private fun onExpendTabClick(v: View) {
        MobclickAgent.onEvent(this, "expend")
        requestPermission(this) {}
        if (isAppend != 2) {
            billType = 2
            // Unchecks the previously chosen button, which may belong to either group, and clears
            // both groups' mCheckedId.
            if (checkedId != -1) {
                val checkedRadioButton = findViewById<View>(checkedId) as RadioButton
                checkedRadioButton.isChecked = false
                mrg_income.mCheckedId = -1
                mrg_expend.mCheckedId = -1
            }

            // An amount of "0" counts as an empty amount, so the next digit replaces it instead of
            // appending to it.
            ll_append_bill_info.visibility = View.GONE
            categoryName = ""
            et_remarks.setText("")
            tv_amount.text = "0"
            val calendar = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            tv_time.text = simpleDateFormat.format(calendar.time)
            selectedDate = simpleDateFormat.format(calendar.time)
        }
        view_expend.visibility = View.VISIBLE
        view_income.visibility = View.INVISIBLE
        tv_expend.typeface = Typeface.DEFAULT_BOLD
        tv_income.typeface = Typeface.DEFAULT
        mrg_expend.visibility = View.VISIBLE
        mrg_income.visibility = View.GONE
    }

    /**
     * The mirror of onExpendTabClick for the income side: it sets billType to 1 and swaps which
     * group and underline are visible.
     */
    private fun onIncomeTabClick(v: View) {
        MobclickAgent.onEvent(this, "income")
        requestPermission(this) {}
        if (isAppend != 2) {
            billType = 1
            if (checkedId != -1) {
                val checkedRadioButton = findViewById<View>(checkedId) as RadioButton
                checkedRadioButton.isChecked = false
                mrg_income.mCheckedId = -1
                mrg_expend.mCheckedId = -1
            }
            categoryName = ""
            et_remarks.setText("")
            tv_amount.text = "0"

            val calendar = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            tv_time.text = simpleDateFormat.format(calendar.time)
            selectedDate = simpleDateFormat.format(calendar.time)
            ll_append_bill_info.visibility = View.GONE
        }
        view_expend.visibility = View.INVISIBLE
        view_income.visibility = View.VISIBLE
        tv_expend.typeface = Typeface.DEFAULT
        tv_income.typeface = Typeface.DEFAULT_BOLD
        mrg_expend.visibility = View.GONE
        mrg_income.visibility = View.VISIBLE
    }


    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 gives an index
     * into a list that starts with Sunday. For example, Monday gives 2 - 1 = 1, the second name.
     * The clamp keeps the index at 0 or above.
     */
    fun getWeekDayName(date: Date): String {
        val weekDays = listOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        val cal = Calendar.getInstance()
        cal.time = date
        var w = cal.get(Calendar.DAY_OF_WEEK) - 1
        if (w < 0) w = 0
        return weekDays[w]
    }

    /**
     * A strict comparison of two "yyyy-MM-dd" strings, so equal days return false.
     * SimpleDateFormat.parse throws ParseException on text that does not match the pattern.
     */
    fun isDateBefore(nowDate: String, compareDate: String): Boolean {
        return SimpleDateFormat("yyyy-MM-dd").parse(nowDate).before(SimpleDateFormat("yyyy-MM-dd").parse(compareDate))
    }

    fun isMonthBefore(nowDate: String, compareDate: String): Boolean {
        return SimpleDateFormat("yyyy-mm").parse(nowDate).before(SimpleDateFormat("yyyy-mm").parse(compareDate))
    }


    /**
     * Opens a date-only picker bounded by startDate and endDate. Confirming writes the chosen day
     * into both tv_time and selectedDate in "yyyy-MM-dd" form and records an analytics event.
     * Cancelling changes nothing.
     */
    fun showDatePicker() {
        val newCalendar = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)

        val pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                tv_time.text = simpleDateFormat.format(date)
                selectedDate = simpleDateFormat.format(date)
                MobclickAgent.onEvent(this@AppendBillActivity, "appendBillDate")
            }
        })

        // In this picker library the six flags stand for year, month, day, hour, minute and
        // second, so only the three date columns are shown.
        pvTime.setType(booleanArrayOf(true, true, true, false, false, false))
        pvTime.setCancelText("取消")
        pvTime.setSubmitText("确定")
        pvTime.setSubCalSize(20)
        pvTime.setTitleSize(20)
        pvTime.setTitleText("选择日期")
        // Tapping outside the picker does not dismiss it; only its cancel and confirm buttons do.
        pvTime.setOutSideCancelable(false)
        pvTime.isCyclic(false)
        pvTime.setBgColor(resources.getColor(2131099737))
        pvTime.setDividerColor(resources.getColor(2131099695))
        pvTime.setTextColorOut(resources.getColor(2131099695))
        pvTime.setTextColorCenter(resources.getColor(2131099695))
        pvTime.setTitleBgColor(resources.getColor(2131099737))
        // The picker always opens on the current day, not on the date already in selectedDate.
        pvTime.setDate(Calendar.getInstance())
        pvTime.setRangDate(startDate, endDate)
        pvTime.setLabel("年", "月", "日", "", "", "")
        pvTime.isCenterLabel(false)
        pvTime.isDialog(false)
        pvTime.build().show()
    }


    /**
     * In edit mode the first key press clears the preloaded amount, so typing replaces it instead
     * of appending. An operator pressed first clears firstInput without clearing the amount.
     * firstInput is never reset, so this happens once per screen.
     */
    private fun onDigit0Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("0")
            } else {
                appendDigit("0")
            }
        } else {
            appendDigit("0")
        }
    }

    /**
     * The keys 1 to 9 follow the same first-press replacement as onDigit0Click and differ only in
     * the digit they pass to appendDigit.
     */
    private fun onDigit1Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("1")
            } else {
                appendDigit("1")
            }
        } else {
            appendDigit("1")
        }
    }

    private fun onDigit2Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("2")
            } else {
                appendDigit("2")
            }
        } else {
            appendDigit("2")
        }
    }

    private fun onDigit3Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("3")
            } else {
                appendDigit("3")
            }
        } else {
            appendDigit("3")
        }
    }

    private fun onDigit4Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("4")
            } else {
                appendDigit("4")
            }
        } else {
            appendDigit("4")
        }
    }

    private fun onDigit5Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("5")
            } else {
                appendDigit("5")
            }
        } else {
            appendDigit("5")
        }
    }

    private fun onDigit6Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("6")
            } else {
                appendDigit("6")
            }
        } else {
            appendDigit("6")
        }
    }

    private fun onDigit7Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("7")
            } else {
                appendDigit("7")
            }
        } else {
            appendDigit("7")
        }
    }

    private fun onDigit8Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("8")
            } else {
                appendDigit("8")
            }
        } else {
            appendDigit("8")
        }
    }

    private fun onDigit9Click(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = ""
                appendDigit("9")
            } else {
                appendDigit("9")
            }
        } else {
            appendDigit("9")
        }
    }

    /**
     * In edit mode the first press resets the amount to "0" rather than to an empty string, so
     * appendDecimalPoint turns it into "0.".
     */
    private fun onDotClick(v: View) {
        if (isAppend == 2) {
            if (firstInput) {
                firstInput = false
                tv_amount.text = "0"
                appendDecimalPoint()
            } else {
                appendDecimalPoint()
            }
        } else {
            appendDecimalPoint()
        }
    }

    private fun onPlusClick(v: View) {
        // An operator keeps the preloaded amount of edit mode, so the next digit appends to it.
        firstInput = false
        val tv_amountStr = tv_amount.text.toString()
        // The last character decides the path. A trailing "-" is swapped for "+", a trailing "+"
        // is left alone, and anything else gets a "+" appended, after any pending expression has
        // been evaluated.
        val tempAmount = tv_amountStr.substring(tv_amountStr.length - 1, tv_amountStr.length)
        if (tempAmount == "-") {
            val tempAmount = tv_amountStr.substring(0, tv_amountStr.length - 1)
            tv_amount.text = "$tempAmount+"
        } else if (tempAmount == "+") {

        } else {
            // A leading "-" is the sign of the first number, so only the text after it is searched
            // for an operator. For example, "-3+2" evaluates to "-1.00" and then becomes "-1.00+",
            // while "-3" becomes "-3+" without evaluation.
            var negativeFlag = ""
            if (tv_amountStr.isNotEmpty()) {
                negativeFlag = tv_amountStr.substring(0, 1)
            }
            if (negativeFlag == "-") {
                val tempAmount = tv_amountStr.substring(1, tv_amountStr.length)
                if (tempAmount.contains("-") || tempAmount.contains("+")) {
                    calculateAmount()
                }
            } else if (tv_amountStr.contains("-") || tv_amountStr.contains("+")) {
                calculateAmount()
            }
            val tv_amountStr2 = tv_amount.text.toString()
            tv_amount.text = "$tv_amountStr2+"
        }
        // The finish key now shows "=", so its next tap evaluates instead of saving.
        tv_finish.text = "="
    }

    /**
     * The mirror of onPlusClick: a trailing "+" is swapped for "-", and a trailing "-" is ignored.
     * For example, "7+2" first becomes "9.00" and then "9.00-".
     */
    private fun onMinusClick(v: View) {
        firstInput = false
        val tv_amountStr = tv_amount.text.toString()
        val tempAmount = tv_amountStr.substring(tv_amountStr.length - 1, tv_amountStr.length)
        if (tempAmount == "-") {
        } else if (tempAmount == "+") {
            val tempAmount = tv_amountStr.substring(0, tv_amountStr.length - 1)
            tv_amount.text = "$tempAmount-"
        } else {
            var negativeFlag = ""
            if (tv_amountStr.isNotEmpty()) {
                negativeFlag = tv_amountStr.substring(0, 1)
            }
            if (negativeFlag == "-") {
                val tempAmount = tv_amountStr.substring(1, tv_amountStr.length)
                if (tempAmount.contains("-") || tempAmount.contains("+")) {
                    calculateAmount()
                }
            } else if (tv_amountStr.contains("-") || tv_amountStr.contains("+")) {
                calculateAmount()
            }
            val tv_amountStr2 = tv_amount.text.toString()
            tv_amount.text = "$tv_amountStr2-"
        }
        tv_finish.text = "="
    }

    private fun onEqualClick(v: View) {
        // Evaluation and saving run only inside the requestPermission callback.
        requestPermission(this) {
            // While an expression is pending the button shows "=", so evaluate it first
            if (tv_finish.text.toString() == "=") {
                calculateAmount()
                // Restores the final label, so the tap after an evaluation saves the bill.
                tv_finish.text = "完成"
            } else {
                // Only reached when no expression is pending, so the amount text is a plain number
                // by this point.
                AppendBillAction(this@AppendBillActivity).invoke()
            }
        }
    }

    /**
     * Acts as backspace. "0" stays "0", and removing the last remaining character also leaves "0",
     * so the amount text never becomes empty.
     */
    private fun onClearClick(v: View) {
        val tv_amountStr = tv_amount.text.toString()
        if (tv_amountStr.length <= 1 && tv_amountStr == "0") {
            tv_amount.text = "0"
        } else {
            val tempAmount = tv_amountStr.substring(0, tv_amountStr.length - 1)
            if (tempAmount.isEmpty()) {
                tv_amount.text = "0"
            } else {
                tv_amount.text = tempAmount
            }
        }
        // Tests the text from before the deletion. Deleting the "+" from "5+" leaves "5", but the
        // label stays "=", so the next finish evaluates "5" into "5.00". Any text that still holds
        // a "-", including a negative number, also keeps the current label.
        if (!tv_amountStr.contains("+") && !tv_amountStr.contains("-")) {
            tv_finish.text = "完成"
        }
        // Shrinks the font once the text grows past 19 characters, the same threshold appendDigit
        // uses.
        if (tv_amount.text.length > 19) {
            tv_amount.setTextSize(15f)
        } else {
            tv_amount.setTextSize(18f)
        }
    }


    /**
     * Evaluates one pending binary expression in tv_amount and writes the result with exactly two
     * decimals, rounded HALF_UP. A leading "-" is the sign of the first operand, not an operator,
     * so it is stripped before splitting and added back to that operand. For example, "-12.5+3"
     * becomes -12.5 + 3 = "-9.50", and "7-2.25" becomes "4.75". An empty operand counts as zero,
     * so "5+" gives "5.00", and a lone number is kept ("5" gives "5.00"). The sum passes through a
     * Double before rounding.
     */
    fun calculateAmount() {
        val tv_amountStr = tv_amount.text.toString()
        var negativeFlag = ""
        if (tv_amountStr.isNotEmpty()) {
            negativeFlag = tv_amountStr.substring(0, 1)
        }
        // A plain number is parsed straight away here. Text that is neither a number nor an
        // operator expression falls back to 0.0, so it is written back as "0.00".
        var amount = tv_amountStr.toDoubleOrNull() ?: 0.0
        if (negativeFlag == "-") {
            val tempAmount = tv_amountStr.substring(1, tv_amountStr.length)
            if (tempAmount.contains("+")) {
                // The keypad allows at most one operator after the optional sign, so the split
                // yields exactly two parts and index 1 exists.
                val amountWithNegative = tempAmount.split("+")
                var amount1 = BigDecimal("-0.0")
                if (amountWithNegative[0] != "") {
                    amount1 = BigDecimal("-" + amountWithNegative[0])
                }
                var amount2 = BigDecimal("0.0")
                if (amountWithNegative[1] != "") {
                    amount2 = BigDecimal(amountWithNegative[1])
                }
                amount = amount1.add(amount2).toDouble()
            }
            // Both the plus and minus checks run, but at most one of them can match, because the
            // operator handlers replace a trailing operator instead of stacking a second one.
            if (tempAmount.contains("-")) {
                val amountWithNegative = tempAmount.split("-")
                var amount1 = BigDecimal("-0.0")
                if (amountWithNegative[0] != "") {
                    amount1 = BigDecimal("-" + amountWithNegative[0])
                }
                var amount2 = BigDecimal(0.0)
                if (amountWithNegative[1] != "") {
                    amount2 = BigDecimal(amountWithNegative[1])
                }
                amount = amount1.subtract(amount2).toDouble()
            }
        } else {
            // The same split as the signed branch, without re-adding a sign. For example, "3+"
            // gives 3 + 0 = "3.00".
            if (tv_amountStr.contains("+")) {
                val amountWithNegative = tv_amountStr.split("+")
                var amount1 = BigDecimal("0.0")
                if (amountWithNegative[0] != "") {
                    amount1 = BigDecimal(amountWithNegative[0])
                }
                var amount2 = BigDecimal("0.0")
                if (amountWithNegative[1] != "") {
                    amount2 = BigDecimal(amountWithNegative[1])
                }
                amount = amount1.add(amount2).toDouble()
            }
            if (tv_amountStr.contains("-")) {
                val amountWithNegative = tv_amountStr.split("-")
                var amount1 = BigDecimal("0.0")
                if (amountWithNegative[0] != "") {
                    amount1 = BigDecimal(amountWithNegative[0])
                }
                var amount2 = BigDecimal(0.0)
                if (amountWithNegative[1] != "") {
                    amount2 = BigDecimal(amountWithNegative[1])
                }
                amount = amount1.subtract(amount2).toDouble()
            }
        }
        // BigDecimal(amount) takes the Double's exact binary value, and setScale then rounds it to
        // two places, HALF_UP.
        tv_amount.text = BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toString()
    }

    /**
     * Adds a decimal point to the number being typed, which is the second operand when an operator
     * is present, and only if that number has no point yet. For example, "0" becomes "0.", "5+"
     * becomes "5+0.", "5+2" becomes "5+2." and "3.5" stays "3.5".
     */
    fun appendDecimalPoint() {
        val tv_amountStr = tv_amount.text.toString()
        if (tv_amountStr == "0") {
            tv_amount.text = "0."
        } else if (tv_amountStr.contains(".")) {
            if (tv_amountStr.contains("+")) {
                val temp = tv_amountStr.split("+")
                if (!temp[temp.size - 1].contains(".")) {
                    if (temp[temp.size - 1] == "") {
                        tv_amount.text = tv_amountStr + "0."
                    } else {
                        tv_amount.text = "$tv_amountStr."
                    }
                }
            } else if (tv_amountStr.contains("-")) {
                val temp = tv_amountStr.split("-")
                if (!temp[temp.size - 1].contains(".")) {
                    if (temp[temp.size - 1] == "") {
                        tv_amount.text = tv_amountStr + "0."
                    } else {
                        tv_amount.text = "$tv_amountStr."
                    }
                }
            }
        } else {
            if (tv_amountStr.contains("+")) {
                val temp = tv_amountStr.split("+")
                if (!temp[temp.size - 1].contains(".")) {
                    if (temp[temp.size - 1] == "") {
                        tv_amount.text = tv_amountStr + "0."
                    } else {
                        tv_amount.text = "$tv_amountStr."
                    }
                }
            } else if (tv_amountStr.contains("-")) {
                val temp = tv_amountStr.split("-")
                if (!temp[temp.size - 1].contains(".")) {
                    if (temp[temp.size - 1] == "") {
                        tv_amount.text = tv_amountStr + "0."
                    } else {
                        tv_amount.text = "$tv_amountStr."
                    }
                }
            } else {
                tv_amount.text = "$tv_amountStr."
            }
        }
    }

    /**
     * Appends a digit to the operand being typed, within these limits: at most two decimals, at
     * most eight digits before the point, and no leading zero. A lone "0" is replaced by the next
     * nonzero digit, and a second zero is dropped. For example, "3.4" plus 5 gives "3.45", while a
     * further 6 is ignored, and "12+0" plus 5 gives "12+5".
     */
    fun appendDigit(digit: String) {
        var tv_amountStr = tv_amount.text.toString()
        // Treating "0" as empty makes the first digit replace the placeholder instead of appending
        // to it.
        if (tv_amountStr == "0") {
            tv_amountStr = ""
        }
        var negativeFlag = ""
        if (tv_amountStr.isNotEmpty()) {
            negativeFlag = tv_amountStr.substring(0, 1)
        }
        if (negativeFlag == "-") {
            // The sign is stripped so that a following operator can be found, and each branch
            // below adds the "-" back when it writes the text.
            val tempAmount = tv_amountStr.substring(1, tv_amountStr.length)
            if (tempAmount.contains("+")) {
                val temp = tempAmount.split("+")
                // The second operand already has a point, so only the number of digits after it
                // matters.
                if (temp[1].contains(".")) {
                    if (temp[1].split(".")[1].length < 2) {
                        tv_amount.text = "-$tempAmount$digit"
                    }
                } else {
                    if (temp[1].isNotEmpty()) {
                        if (temp[1].substring(0, 1) == "0") {
                            if (digit != "0") {
                                if (temp[1].length < 8) {
                                    // The second operand here can only be "0", since a leading
                                    // zero is never kept, so dropping the last character removes
                                    // that zero before the digit is added.
                                    val tempAmount = tempAmount.substring(0, tempAmount.length - 1)
                                    tv_amount.text = "-$tempAmount$digit"
                                }
                            }
                        } else {
                            if (temp[1].length < 8) {
                                tv_amount.text = "-$tempAmount$digit"
                            }
                        }
                    } else {
                        // The second operand is empty, so the length check always passes and the
                        // digit starts it.
                        if (temp[1].length < 8) {
                            tv_amount.text = "-$tempAmount$digit"
                        }
                    }
                }
            } else if (tempAmount.contains("-")) {
                val temp = tempAmount.split("-")
                if (temp[1].contains(".")) {
                    if (temp[1].split(".")[1].length < 2) {
                        tv_amount.text = "-$tempAmount$digit"
                    }
                } else {
                    if (temp[1].isNotEmpty()) {
                        if (temp[1].substring(0, 1) == "0") {
                            if (digit != "0") {
                                if (temp[1].length < 8) {
                                    val tempAmount = tempAmount.substring(0, tempAmount.length - 1)
                                    tv_amount.text = "-$tempAmount$digit"
                                }
                            }
                        } else {
                            if (temp[1].length < 8) {
                                tv_amount.text = "-$tempAmount$digit"
                            }
                        }
                    } else {
                        if (temp[1].length < 8) {
                            tv_amount.text = "-$tempAmount$digit"
                        }
                    }
                }
            } else {
                // A negative number with no operator. For example, "-3" plus 4 gives "-34", and
                // "-3.25" ignores further digits.
                if (tempAmount.contains(".")) {
                    if (tempAmount.split(".")[1].length < 2) {
                        tv_amount.text = "-$tempAmount$digit"
                    }
                } else {
                    if (tempAmount.length < 8) {
                        tv_amount.text = "-$tempAmount$digit"
                    }
                }
            }
        } else {
            // From here on there is no sign. This branch covers text containing a point, which may
            // belong to either operand.
            if (tv_amountStr.contains(".")) {
                if (tv_amountStr.contains("+")) {
                    val temp = tv_amountStr.split("+")
                    if (temp[1].contains(".")) {
                        if (temp[1].split(".")[1].length < 2) {
                            tv_amount.text = "$tv_amountStr$digit"
                        }
                    } else {
                        if (temp[1].isNotEmpty()) {
                            if (temp[1].substring(0, 1) == "0") {
                                if (digit != "0") {
                                    if (temp[1].length < 8) {
                                        val valueStr = tv_amountStr.substring(0, tv_amountStr.length - 1)
                                        tv_amount.text = "$valueStr$digit"
                                    }
                                }
                            } else {
                                if (temp[1].length < 8) {
                                    tv_amount.text = "$tv_amountStr$digit"
                                }
                            }
                        } else {
                            if (temp[1].length < 8) {
                                tv_amount.text = "$tv_amountStr$digit"
                            }
                        }
                    }
                } else if (tv_amountStr.contains("-")) {
                    val temp = tv_amountStr.split("-")
                    if (temp[1].contains(".")) {
                        if (temp[1].split(".")[1].length < 2) {
                            tv_amount.text = "$tv_amountStr$digit"
                        }
                    } else {
                        if (temp[1].isNotEmpty()) {
                            if (temp[1].substring(0, 1) == "0") {
                                if (digit != "0") {
                                    if (temp[1].length < 8) {
                                        val temp1 = tv_amountStr.substring(0, tv_amountStr.length - 1)
                                        tv_amount.text = "$temp1$digit"
                                    }
                                }
                            } else {
                                if (temp[1].length < 8) {
                                    tv_amount.text = "$tv_amountStr$digit"
                                }
                            }
                        } else {
                            if (temp[1].length < 8) {
                                tv_amount.text = "$tv_amountStr$digit"
                            }
                        }
                    }
                } else {
                    // A plain decimal number, which takes digits until it has two decimals. For
                    // example, "0.5" plus 9 gives "0.59".
                    if (tv_amountStr.split(".")[1].length < 2) {
                        tv_amount.text = "$tv_amountStr$digit"
                    }
                }
            } else {

                // No point anywhere, so only the eight-digit limit and the leading-zero rule apply
                // to the second operand.
                if (tv_amountStr.contains("+")) {
                    val temp = tv_amountStr.split("+")
                    if (temp[1].isNotEmpty()) {
                        if (temp[1].substring(0, 1) == "0") {
                            if (digit != "0") {
                                if (temp[1].length < 8) {
                                    val valueStr = tv_amountStr.substring(0, tv_amountStr.length - 1)
                                    tv_amount.text = "$valueStr$digit"
                                }
                            }
                        } else {
                            if (temp[1].length < 8) {
                                tv_amount.text = "$tv_amountStr$digit"
                            }
                        }
                    } else {
                        if (temp[1].length < 8) {
                            tv_amount.text = "$tv_amountStr$digit"
                        }
                    }
                } else if (tv_amountStr.contains("-")) {
                    val temp = tv_amountStr.split("-")
                    if (temp[1].isNotEmpty()) {
                        if (temp[1].substring(0, 1) == "0") {
                            if (digit != "0") {
                                if (temp[1].length < 8) {
                                    val valueStr = tv_amountStr.substring(0, tv_amountStr.length - 1)
                                    tv_amount.text = "$valueStr$digit"
                                }
                            }
                        } else {
                            if (temp[1].length < 8) {
                                tv_amount.text = "$tv_amountStr$digit"
                            }
                        }
                    } else {
                        if (temp[1].length < 8) {
                            tv_amount.text = "$tv_amountStr$digit"
                        }
                    }
                } else {
                    // A plain integer is capped at eight digits. For example, "12345678" ignores
                    // any further digit.
                    if (tv_amountStr.length < 8) {
                        tv_amount.text = "$tv_amountStr$digit"
                    }
                }
            }
        }
        // The font size is updated after every key press, so long expressions still fit on the
        // screen.
        if (tv_amount.text.length > 19) {
            tv_amount.setTextSize(15f)
        } else {
            tv_amount.setTextSize(18f)
        }
    }

    /**
     * Adds the current bill to tempBean. The amount goes into the income or expense total
     * according to billType, and is then added to the day entry whose label matches selectedDate,
     * with one new UserAccountBook appended there. When no entry matches, a new one is inserted in
     * date order. tv_amount must hold a plain number here, because BigDecimal throws
     * NumberFormatException on text such as "5+".
     */
    fun addBillToBean(tempBean: DailyBillBean) {
        if (billType == 1) {
            val totalIncomeAmount = BigDecimal(tempBean.totalIncomeAmount).add(BigDecimal(tv_amount.text.toString())).toString()
            tempBean.totalIncomeAmount = totalIncomeAmount
        } else {
            val totalExpenditureAmount = BigDecimal(tempBean.totalExpenditureAmount).add(BigDecimal(tv_amount.text.toString())).toString()
            tempBean.totalExpenditureAmount = totalExpenditureAmount
        }
        // For "yyyy-MM-dd" the split yields year, month and day, and the day label becomes MM
        // followed by 月 and dd followed by 日.
        val tempStrs = selectedDate!!.split("-")
        val billDate = tempStrs[1] + "月" + tempStrs[2] + "日"
        val date = DateUtils.parse(selectedDate, "yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = date
        val weekFlag = date?.let { getWeekDayName(it) }
        // A null list is replaced by a new one, which is attached to the bean only when a bill is
        // actually added below.
        var dailyBillDetails = tempBean.dailyBillDetailList
        if (tempBean.dailyBillDetailList == null) {
            dailyBillDetails = ArrayList<DailyBillDetail>()
        }

        var dateExist = false
        for (result in dailyBillDetails!!) {
            // Day entries are matched on the month-and-day label only; the year does not take part
            // in the comparison.
            if (billDate == result.billDate) {
                if (billType == 1) {
                    val incomeAmount = BigDecimal(result.incomeAmount).add(BigDecimal(tv_amount.text.toString())).toString()
                    result.incomeAmount = incomeAmount
                } else {
                    val expenditureAmount = BigDecimal(result.expenditureAmount).add(BigDecimal(tv_amount.text.toString())).toString()
                    result.expenditureAmount = expenditureAmount
                }
                var userAccountBooks = result.userAccountBooks
                if (result.userAccountBooks == null) {
                    userAccountBooks = ArrayList()
                }
                val userAccountBook = DailyBillDetail.UserAccountBook()
                userAccountBook.remarks = et_remarks.text.toString()
                userAccountBook.billType = billType
                // The !! requires a category to have been chosen, so an empty name passes but null
                // does not.
                userAccountBook.billName = categoryName!!
                // The new book gets the day's highest id plus one, so ids stay unique after deletes.
                userAccountBook.id = (userAccountBooks!!.maxOfOrNull { it.id } ?: 0L) + 1L
                userAccountBook.dailyBillId = result.id
                if (billType == 1) {
                    userAccountBook.billTypeName = "收入"
                } else {
                    userAccountBook.billTypeName = "支出"
                }
                // The book keeps the full "yyyy-MM-dd" date, while the day entry keeps only the
                // label; the insertion loop below reads this full form.
                userAccountBook.billDate = selectedDate!!
                userAccountBook.billAmount = tv_amount.text.toString()
                userAccountBooks.add(userAccountBook)
                result.userAccountBooks = userAccountBooks
                tempBean.dailyBillDetailList = dailyBillDetails
                dateExist = true
            }
        }
        if (!dateExist) {
            val dailyBillDetail = DailyBillDetail()
            if (billType == 1) {
                // Adds to whatever amount the new DailyBillDetail holds by default, so that field
                // must be text that BigDecimal can parse.
                val incomeAmount = BigDecimal(dailyBillDetail.incomeAmount).add(BigDecimal(tv_amount.text.toString())).toString()
                dailyBillDetail.incomeAmount = incomeAmount
            } else {
                val expenditureAmount = BigDecimal(dailyBillDetail.expenditureAmount).add(BigDecimal(tv_amount.text.toString())).toString()
                dailyBillDetail.expenditureAmount = expenditureAmount
            }

            dailyBillDetail.billDate = billDate
            dailyBillDetail.weekFlag = weekFlag.toString()
            // A new day entry gets the month's highest day id plus one, so ids stay unique.
            dailyBillDetail.id = (dailyBillDetails.maxOfOrNull { it.id } ?: 0L) + 1L
            var userAccountBooks = dailyBillDetail.userAccountBooks
            if (dailyBillDetail.userAccountBooks == null) {
                userAccountBooks = ArrayList()
            }
            val userAccountBook = DailyBillDetail.UserAccountBook()
            userAccountBook.remarks = et_remarks.text.toString()
            userAccountBook.billType = billType
            userAccountBook.billName = categoryName!!
            if (billType == 1) {
                userAccountBook.billTypeName = "收入"
            } else {
                userAccountBook.billTypeName = "支出"
            }
            userAccountBook.billDate = selectedDate!!
            // A fresh day entry has an empty book list, so its first book gets id 1.
            userAccountBook.id = userAccountBooks!!.size + 1L
            userAccountBook.dailyBillId = dailyBillDetail.id
            userAccountBook.billAmount = tv_amount.text.toString()
            userAccountBooks.add(userAccountBook)
            dailyBillDetail.userAccountBooks = userAccountBooks
            if (dailyBillDetails.size > 0) {
                // Insert before the first day that is not later than the selected date
                var biggerThanIndex = 0
                for (tempDateDetail in dailyBillDetails) {
                    val userBookBills = tempDateDetail.userAccountBooks
                    // Every existing day entry must have at least one book, or this index fails,
                    // and that book's billDate must be in "yyyy-MM-dd" form for isDateBefore to
                    // parse.
                    val dateValue = userBookBills!![0].billDate
                    if (isDateBefore(selectedDate!!, dateValue)) {
                        biggerThanIndex++
                    } else {
                        break
                    }
                }
                dailyBillDetails.add(biggerThanIndex, dailyBillDetail)
            } else {
                dailyBillDetails.add(dailyBillDetail)
            }

            // The list is written back here in case it was created above while the bean's list was
            // null.
            tempBean.dailyBillDetailList = dailyBillDetails
        }
    }
}
