/*
 * Shows one month of bills at a time, read from the list that AppUtils stores under the key
 * "billInfoList", as day header rows each followed by that day's entries, with the month's income
 * and expenditure totals above them. currentMonth, a yyyy-MM string, picks which DateBills entry
 * updateMonthView binds. Pull-down refresh, pull-up load-more, the month picker and returns from
 * AppendBillActivity each set or keep currentMonth and then call updateMonthView. Swipe-to-delete
 * edits the stored list in place, adjusts day and month totals with BigDecimal, writes the list
 * back and rebinds. scrollToTop and fromBottom must be set before each updateMonthView call,
 * because bindMonthData reads them to choose a slide-in animation.
 */
package com.renrarex.dfgdgc.nmbhjb

import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.BillListItem
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DateBills
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.HomeBillBean
import com.renrarex.dfgdgc.yuhjjk.BaseFragment
import com.renrarex.dfgdgc.nmbhjb.AppendBillActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.ys.callshow.sound.wave.R
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.common.util.PreferenceStore
import app.util.core.TopBarHelper
import app.util.core.ClickHelper
import core.data.local.cache.util.AppUtils
import core.permission.utils.PermissionKt
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yanzhenjie.recyclerview.SwipeMenuItem
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Every month switch, delete and edit goes through the same path: change the stored list or
 * currentMonth, then call updateMonthView, which rebuilds billItems from storage. No bill data is
 * kept apart from billItems.
 */
class MonthBillFragment : BaseFragment() {
    /**
     * When true, the next bind slides the list in from above and briefly disables pulling. It is
     * set only by the refresh handler, which moves to a later month.
     */
    var scrollToTop = false
    /**
     * When true, the next bind slides the list in from below. It is set only by the load-more
     * handler, which moves to an earlier month. When both flags are false, the list is rebound
     * with no animation.
     */
    var fromBottom = false

    /**
     * Creates the adapter over billItems and wires the month navigation gestures, the row-title
     * tap, the add button and the month picker. The adapter must exist before initData or any
     * updateMonthView call reaches bindMonthData, which dereferences it with !!.
     */
    override fun initViews() {
        adapter = BillListAdapter(billItems)
        // The combined listener's onLoadMore is empty. Load-more is handled by the lambda
        // registered below it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // 切换到之后有账单的月份
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-down moves forward in time, so the list animates in from the top.
                scrollToTop = true
                fromBottom = false
                // The list is loaded again from storage on each gesture, so changes written by
                // delete or by AppendBillActivity are already included.
                val allMonthBills =
                    AppUtils.getInstance().getData<List<DateBills>>("billInfoList")
                if (allMonthBills != null) {
                    var hasNext = false
                    var month = ""
                    // Takes the first entry, in stored list order, whose month is after
                    // currentMonth. Once hasNext is set, the rest are skipped. This picks the
                    // nearest later month only if the stored list is in date order.
                    for (bean in allMonthBills) {
                        if (!hasNext) {
                            if (currentMonth != bean.date) {
                                if (isMonthBefore(currentMonth, bean.date)) {
                                    hasNext = true
                                    month = bean.date
                                }
                            }
                        }
                    }
                    // An empty month means nothing later was found. The spinner still has to be
                    // stopped here, because updateMonthView, which would normally stop it, is not
                    // called.
                    if (month.isNotEmpty()) {
                        currentMonth = month
                        val monthArr = currentMonth.split("-")
                        view?.findViewById<TextView>(R.id.tv_year)?.text = monthArr[0]
                        view?.findViewById<TextView>(R.id.tv_month)?.text = monthArr[1]
                        // updateMonthView also calls finishRefresh, which ends the pull gesture
                        // that started this handler.
                        updateMonthView()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
                    }
                } else {
                    view?.findViewById<TextView>(R.id.tv_income)?.text = "0"
                    view?.findViewById<TextView>(R.id.tv_expend)?.text = "0"
                    view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.ll_month_no_bill)?.visibility =
                        View.VISIBLE
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableAutoLoadMore(false)
        // 切换到之前有账单的月份
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnLoadMoreListener {
            scrollToTop = false
            fromBottom = true
            val allMonthBills =
                AppUtils.getInstance().getData<List<DateBills>>("billInfoList")
            // Starts as currentMonth, so when no earlier month exists, month is still non-empty
            // and the same month is reloaded with the bottom slide-in.
            var month = currentMonth
            if (allMonthBills != null) {
                for (bean in allMonthBills) {
                    if (currentMonth != bean.date && isMonthBefore(bean.date, currentMonth)) {
                        month = bean.date
                    }
                }
                // currentMonth is set in initData, so month is empty here only if currentMonth
                // itself is still empty.
                if (month.isNotEmpty()) {
                    currentMonth = month
                    val monthArr = currentMonth.split("-")
                    view?.findViewById<TextView>(R.id.tv_year)?.text = monthArr[0]
                    view?.findViewById<TextView>(R.id.tv_month)?.text = monthArr[1]
                    updateMonthView()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_income)?.text = "0"
                view?.findViewById<TextView>(R.id.tv_expend)?.text = "0"
                view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.ll_month_no_bill)?.visibility =
                    View.VISIBLE
                view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
            }
        }

        // Row child clicks index billItems by adapter position, so billItems must hold exactly the
        // rows the adapter shows.
        adapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(aapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.tv_title -> {
                        // Only entry rows carry userAccountBook. A tap on a title with a null
                        // userAccountBook does nothing.
                        val billInfo = billItems[position]
                        if (billInfo.userAccountBook != null) {
                            val userAccountBook = billInfo.userAccountBook!!
                            val intent = Intent(context, AppendBillActivity::class.java)
                            // isAppend 2 plus the bill's own fields open AppendBillActivity on an
                            // existing entry. chooseMonth passes the month being viewed.
                            intent.putExtra("isAppend", 2)
                            intent.putExtra("billId", userAccountBook.id)
                            intent.putExtra("dailyBillId", userAccountBook.dailyBillId)
                            intent.putExtra("billTypeName", userAccountBook.billTypeName)
                            intent.putExtra("billName", userAccountBook.billName)
                            intent.putExtra("billAmount", userAccountBook.billAmount.toString())
                            intent.putExtra("billDate", userAccountBook.billDate)
                            intent.putExtra("remarks", userAccountBook.remarks)
                            intent.putExtra("chooseMonth", currentMonth)
                            // Request code 100 is shared with the add button, and onActivityResult
                            // reloads the month for it.
                            startActivityForResult(intent, 100)
                        }
                    }
                }
            }
        })
        ClickHelper.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_append_bill),
            object : ClickHelper.Listener {
                override fun onClick() {
                    val activityParent: FragmentActivity = requireActivity()
                    // The activity is started from inside withPermission's block, with no extras,
                    // unlike the edit path above.
                    PermissionKt.withPermission(activityParent) {
                        startActivityForResult(
                            Intent(
                                activity,
                                AppendBillActivity::class.java
                            ), 100
                        )
                    }
                }
            })
        ClickHelper.setOnClick(
            requireView().findViewById<LinearLayout>(R.id.ll_month_choose),
            object : ClickHelper.Listener {
                // Opens a year-and-month wheel picker, preset to the month being viewed.
                override fun onClick() {
                    MobclickAgent.onEvent(activity, "chooseMonth")

                    // currentMonth is yyyy-MM, so cl[0] is the year and cl[1] is the two-digit
                    // month.
                    val cl = currentMonth.split("-")
                    // 可选范围：1900年1月至2100年1月
                    val 强引用 = Calendar.getInstance()
                    强引用?.set(1900, 0, 1)

                    val 避免内存溢出 = Calendar.getInstance()
                    避免内存溢出?.set(2100, 0, 1)

                    // 默认选中当前查看的月份
                    val defaultMonth = Calendar.getInstance()
                    // Calendar months are zero-based, so "03" becomes month index 2. The day is
                    // fixed to 1 because only year and month are shown.
                    defaultMonth?.set(
                        Integer.parseInt(cl[0]),
                        Integer.parseInt(cl[1]) - 1,
                        1
                    )

                    // The picked date is formatted back to yyyy-MM, so it matches the
                    // DateBills.date keys that updateMonthView compares against. The month is
                    // shown even if it has no bills; updateMonthView then shows the empty state.
                    val monthPicker = TimePickerBuilder(activity) { date: Date, _: View ->
                        val sdf = SimpleDateFormat("yyyy-MM")
                        val bday = sdf.format(date)

                        currentMonth = bday
                        val monthArr = currentMonth.split("-")
                        view?.findViewById<TextView>(R.id.tv_year)?.text = monthArr[0]
                        view?.findViewById<TextView>(R.id.tv_month)?.text = monthArr[1]
                        scrollToTop = false
                        fromBottom = false
                        updateMonthView()
                    }
                    with(monthPicker) {
                        // Only the year and month columns are shown; the day, hour, minute and
                        // second columns are hidden.
                        setType(booleanArrayOf(true, true, false, false, false, false))
                        setCancelText("取消")
                        setSubmitText("确定")
                        setSubCalSize(20)
                        setTitleSize(20)
                        setTitleText("选择月份")
                        // Tapping outside the picker does not dismiss it; only cancel or confirm
                        // closes it.
                        setOutSideCancelable(false)
                        isCyclic(false)
                        setBgColor(resources.getColor(2131099737))
                        setDividerColor(resources.getColor(2131099695))
                        setTextColorOut(resources.getColor(2131099695))
                        setTextColorCenter(resources.getColor(2131099695))
                        setTitleBgColor(resources.getColor(2131099737))
                        // The default must lie inside the range set on the next line, so months
                        // outside 1900 to 2100 cannot be preselected.
                        setDate(defaultMonth)
                        setRangDate(强引用, 避免内存溢出)
                        setLabel("年", "月", "", "", "", "")
                        isCenterLabel(false)
                        isDialog(false)
                        build().show()
                    }
                }
            })
    }

    /**
     * Returns true only when nowDate's month is strictly earlier than compareDate's. Equal months
     * give false. For the same year, "-02" versus "-03" gives true. Any parse failure is caught
     * and also gives false, so a bad date string is never treated as earlier.
     */
    fun isMonthBefore(nowDate: String, compareDate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM")
        return try {
            sdf.parse(nowDate).before(sdf.parse(compareDate))
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The yyyy-MM key of the month on screen. It is compared as a string with DateBills.date, so
     * both must use the same zero-padded format.
     */
    var currentMonth = ""
    /**
     * Set to the calendar's previous and next months in initData, then replaced in bindMonthData
     * by the bound month's own values, or by "" when those are null or empty.
     */
    var lastMonth = ""
    var nextMonth = ""
    override fun getLayoutId(): Int {
        return 2131492942
    }

    /**
     * Sets the starting month to today's month, configures the list and its swipe-to-delete menu,
     * attaches the adapter and binds the first month.
     */
    override fun initData() {
        // Records the isFirst3 flag as true each time this method runs.
        PreferenceStore.put("isFirst3", true)
        val activityParent: FragmentActivity = requireActivity()
        TopBarHelper.setupTopBar(
            activityParent,
            view?.findViewById<RelativeLayout>(R.id.rl_account_top)!!
        )

        val calendar = Calendar.getInstance()

        val simpleFormat = SimpleDateFormat("yyyy-MM")
        // The same yyyy-MM pattern as the picker and isMonthBefore, so the initial key matches the
        // stored DateBills dates.
        currentMonth = simpleFormat.format(calendar.time)
        val currentMonth2 = currentMonth.split("-")
        view?.findViewById<TextView>(R.id.tv_year)?.text = currentMonth2[0]
        view?.findViewById<TextView>(R.id.tv_month)?.text = currentMonth2[1]

        // Calendar.add rolls over the year, so in January the previous month falls in December of
        // the year before.
        val calendarLast = Calendar.getInstance()
        calendarLast.add(Calendar.MONTH, -1)
        val sdf = SimpleDateFormat("yyyy-MM")
        lastMonth = sdf.format(calendarLast.time)

        val calendarNext = Calendar.getInstance()
        calendarNext.add(Calendar.MONTH, 1)
        val sdf2 = SimpleDateFormat("yyyy-MM")
        nextMonth = sdf2.format(calendarNext.time)
        Log.d("hahah", lastMonth + "...." + nextMonth)


        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.layoutManager = manager

        // Each row gets one right-side delete item. The deleteBill analytics event fires on every
        // menu creation, separately from the one fired on click below.
        view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.setSwipeMenuCreator { _, rightMenu, _ ->
            MobclickAgent.onEvent(activity, "deleteBill")
            // 67 dp at density 1.5 becomes 101 px through dp2px's rounding.
            val width = dp2px(67f)
            val deleteItem = SwipeMenuItem(activity).apply {
                setBackgroundColor(resources.getColor(2131099724))
                setText("删除")
                setTextColor(resources.getColor(2131099737))
                setWidth(width)
                setHeight(-1)
            }
            rightMenu.addMenuItem(deleteItem)
        }
        // Deletes either a whole day (when the header row was swiped) or a single entry. In both
        // cases it updates the cached totals, saves the full list and rebinds without animation.
        view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.setOnItemMenuClickListener { menuBridge, position ->
            menuBridge.closeMenu()
            MobclickAgent.onEvent(activity, "deleteBill")
            // position indexes billItems directly, which holds header and entry rows in the same
            // order as the adapter.
            val billInfo = billItems[position]
            // A row with dailyBillDetail is a day header. Deleting it removes the whole day and
            // subtracts the day's totals from the month.
            if (billInfo.dailyBillDetail != null) {
                val dailyBillDetail = billInfo.dailyBillDetail!!
                val takeId = dailyBillDetail.id
                val allMonthBills =
                    AppUtils.getInstance().getData<List<DateBills>>("billInfoList")
                if (allMonthBills != null) {
                    var hasDelete = false
                    for (bean in allMonthBills) {
                        if (currentMonth == bean.date) {
                            if (!hasDelete) {
                                // hasDelete ensures that only the first stored entry for
                                // currentMonth is changed, even if the month appears more than
                                // once.
                                val monthBill = bean.jzHomeBillBean!!
                                val summaries = monthBill.dailyBillDetailList
                                val totalIncome = monthBill.totalIncomeAmount
                                val totalExpend = monthBill.totalExpenditureAmount
                                for (summary in summaries!!) {
                                    if (summary.id == takeId) {
                                        if (!hasDelete) {
                                            val incomeAmount = summary.incomeAmount
                                            val expenditureAmount = summary.expenditureAmount
                                            // Totals are kept as decimal strings and subtracted
                                            // through BigDecimal to avoid floating-point error. A
                                            // month income of "120.50" minus a day income of
                                            // "20.50" gives "100.00".
                                            val newIncome = BigDecimal(totalIncome)
                                                .subtract(BigDecimal(incomeAmount)).toString()
                                            monthBill.totalIncomeAmount = newIncome
                                            val newExpend = BigDecimal(totalExpend)
                                                .subtract(BigDecimal(expenditureAmount)).toString()
                                            monthBill.totalExpenditureAmount = newExpend
                                            // The loop breaks right after this remove, so it does
                                            // not go on iterating the list it has just changed.
                                            summaries.remove(summary)
                                            hasDelete = true
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The whole list, including months that were not touched, is written back
                    // under the same key, so storage keeps every month.
                    AppUtils.getInstance().putData(
                        "billInfoList",
                        allMonthBills
                    )
                    scrollToTop = false
                    fromBottom = false
                    updateMonthView()
                }
            } else {
                // Entry rows carry userAccountBook. Its dailyBillId finds the day summary that
                // holds the entry, and its id finds the entry within that day.
                val id = billInfo.userAccountBook!!.id
                val dailyBillDetailId = billInfo.userAccountBook!!.dailyBillId
                val billAmount = billInfo.userAccountBook!!.billAmount
                val userAccountBookBillTypeName = billInfo.userAccountBook!!.billTypeName
                val allMonthBills =
                    AppUtils.getInstance().getData<List<DateBills>>("billInfoList")
                if (allMonthBills != null) {
                    var hasDelete = false
                    for (bean in allMonthBills) {
                        if (currentMonth == bean.date) {
                            if (!hasDelete) {
                                val monthBill = bean.jzHomeBillBean!!
                                val summaries = monthBill.dailyBillDetailList!!
                                for (summary in summaries) {
                                    if (summary.id == dailyBillDetailId) {
                                        if (!hasDelete) {
                                            val accountBook = summary.userAccountBooks!!
                                            for (book in accountBook) {
                                                if (book.id == id) {
                                                    if (!hasDelete) {
                                                        // A type name equal to "收入" is subtracted from
                                                        // income, any other from expenditure. A day
                                                        // expenditure of "50" and a month expenditure of
                                                        // "300", minus a bill of "20", become "30" and
                                                        // "280".
                                                        if (userAccountBookBillTypeName == "收入") {
                                                            val dayTotal = BigDecimal(summary.incomeAmount)
                                                                .subtract(BigDecimal(billAmount))
                                                                .toString()
                                                            summary.incomeAmount = dayTotal
                                                            val monthTotal = BigDecimal(monthBill.totalIncomeAmount)
                                                                .subtract(BigDecimal(billAmount))
                                                                .toString()
                                                            monthBill.totalIncomeAmount = monthTotal
                                                        } else {
                                                            val dayTotal = BigDecimal(summary.expenditureAmount)
                                                                .subtract(BigDecimal(billAmount))
                                                                .toString()
                                                            summary.expenditureAmount = dayTotal
                                                            val monthTotal = BigDecimal(monthBill.totalExpenditureAmount)
                                                                .subtract(BigDecimal(billAmount))
                                                                .toString()
                                                            monthBill.totalExpenditureAmount = monthTotal
                                                        }
                                                        // The break follows at once, so iteration over
                                                        // accountBook stops after the removal.
                                                        accountBook.remove(book)
                                                        hasDelete = true
                                                        break
                                                    }

                                                }
                                            }
                                            // A day left with no entries is removed as well, so no
                                            // empty day header remains on screen.
                                            if (accountBook.size == 0) {
                                                summaries.remove(summary)
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Saved even when no matching entry was found, in which case the stored list
                    // is written back unchanged.
                    AppUtils.getInstance().putData(
                        "billInfoList",
                        allMonthBills
                    )
                    scrollToTop = false
                    fromBottom = false
                    updateMonthView()
                }
            }
        }
        view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.adapter = adapter
        updateMonthView()
    }

    /**
     * Both the add path and the edit path use request 100. The month is reloaded whatever
     * resultCode was returned, with no animation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                scrollToTop = false
                fromBottom = false
                updateMonthView()
            }
        }
    }

    /**
     * Loads the stored list, binds the DateBills entry for currentMonth, or else shows the empty
     * state, and finally stops any pending refresh or load-more spinner.
     */
    fun updateMonthView() {
        val allMonthBills =
            AppUtils.getInstance().getData<List<DateBills>>("billInfoList")
        var hasBills = false
        if (allMonthBills != null) {
            for (bean in allMonthBills) {
                // Every matching entry is bound in turn, so if a month were stored twice, the
                // later entry would be the one left on screen.
                if (bean.date == currentMonth) {
                    bindMonthData(bean.jzHomeBillBean!!)
                    hasBills = true
                }
            }
        } else {
            hasBills = false
            view?.findViewById<TextView>(R.id.tv_income)?.text = "0"
            view?.findViewById<TextView>(R.id.tv_expend)?.text = "0"
        }
        // Covers both a missing list and a list with no entry for currentMonth. billItems is not
        // cleared here; the list is only hidden.
        if (!hasBills) {
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.removeAllViews()
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.ll_month_no_bill)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_income)?.text = "0"
            view?.findViewById<TextView>(R.id.tv_expend)?.text = "0"

        }
        // Runs on every path, which is why the gesture handlers can rely on this call to stop
        // their spinners.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Rebuilds billItems as a flat list: one header item per day from dailyBillDetailList, then
     * that day's userAccountBooks. It then shows the totals, refreshes the adapter and runs the
     * slide-in chosen by scrollToTop or fromBottom.
     */
    fun bindMonthData(data: HomeBillBean) {
        billItems.clear()
        view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.removeAllViews()
        // Totals whose string is exactly "0.0" or "0.00" are shown as "0". Any other value is
        // shown as stored.
        if (data.totalIncomeAmount.toString() != "0.0" && data.totalIncomeAmount.toString() != "0.00") {
            view?.findViewById<TextView>(R.id.tv_income)?.text =
                data.totalIncomeAmount.toString()
        } else {
            view?.findViewById<TextView>(R.id.tv_income)?.text = "0"
        }
        // The font shrinks with string length so large totals fit. "12345678.90" has 11 characters
        // and gets 16sp, "123456.78" has 9 and gets 19sp, and 8 or fewer get 25sp.
        if (data.totalIncomeAmount.toString().length > 10) {
            view?.findViewById<TextView>(R.id.tv_income)?.textSize = 16f
        } else if (data.totalIncomeAmount.toString().length > 8) {
            view?.findViewById<TextView>(R.id.tv_income)?.textSize = 19f
        } else {
            view?.findViewById<TextView>(R.id.tv_income)?.textSize = 25f
        }
        if (data.totalExpenditureAmount.toString() != "0.0" && data.totalExpenditureAmount.toString() != "0.00") {
            view?.findViewById<TextView>(R.id.tv_expend)?.text =
                data.totalExpenditureAmount.toString()
        } else {
            view?.findViewById<TextView>(R.id.tv_expend)?.text = "0"
        }

        if (data.totalExpenditureAmount.toString().length > 10) {
            view?.findViewById<TextView>(R.id.tv_expend)?.textSize = 16f
        } else if (data.totalExpenditureAmount.toString().length > 8) {
            view?.findViewById<TextView>(R.id.tv_expend)?.textSize = 19f
        } else {
            view?.findViewById<TextView>(R.id.tv_expend)?.textSize = 25f
        }

        // A null or empty value is stored as "", so these fields are never null.
        lastMonth = if (data.lastMonth == null || data.lastMonth.isEmpty()) {
            ""
        } else {
            data.lastMonth
        }
        nextMonth = if (data.nextMonth == null || data.nextMonth.isEmpty()) {
            ""
        } else {
            data.nextMonth
        }
        // dailyBillDetailList must not be null for a month that has a stored entry, or this !!
        // throws.
        val dailyBillDetailList = data.dailyBillDetailList!!

        // 每天一个标题项，后面跟着当天的各条账单
        if (!dailyBillDetailList.isEmpty()) {
            // Header rows are built with the two-argument constructor and entry rows with the
            // one-argument constructor. Delete tells them apart by whether dailyBillDetail is set.
            for (i in dailyBillDetailList.indices) {
                val detail = dailyBillDetailList[i]
                val billListItem = BillListItem(true, detail)
                billItems.add(billListItem)
                val userAccountBooks = detail.userAccountBooks
                if (userAccountBooks != null && !userAccountBooks.isEmpty()) {
                    for (messgs in userAccountBooks) {
                        val billListItem = BillListItem(messgs)
                        this.billItems.add(billListItem)
                    }
                }
            }
        }

        // A month entry with no days left, for example after its last day was deleted, shows the
        // empty-state layout.
        if (this.billItems.size > 0) {
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.ll_month_no_bill)?.visibility = View.GONE
        } else {
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.ll_month_no_bill)?.visibility = View.VISIBLE
        }
        // billItems was changed in place, so a full dataset refresh keeps the adapter and the
        // positions used by the click handlers in sync.
        adapter!!.notifyDataSetChanged()

        val viewMeasured = view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
        viewMeasured?.measure(0, 0)
        val viewHeight = view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
        val height = viewHeight?.measuredHeight
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        // The screen height in pixels sets where the bottom slide-in starts.
        val screenHeight = dm.heightPixels

        // Pulling is disabled and the header and footer are collapsed to 0 while the list slides
        // down from 1000 px above its place over 400 ms. Without this, a second pull during the
        // slide could start another month switch.
        if (scrollToTop) {
            view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableRefresh(false)
            view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
            view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setHeaderHeight(0f)
            view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setFooterHeight(0f)

            // The arguments are fromX, toX, fromY and toY, all in absolute pixels. Only the
            // vertical offset moves, from -1000 to 0.
            val translateAnimationa: Animation = TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, -1000f,
                Animation.ABSOLUTE, 0f
            )
            translateAnimationa.duration = 400
            translateAnimationa.isFillEnabled = true
            translateAnimationa.fillAfter = true  //让动画停留在结束的位置！
            translateAnimationa.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {

                }

                // Restores pulling and puts the header and footer back to 100, which the top
                // slide-in set to 0.
                override fun onAnimationEnd(p0: Animation?) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableRefresh(true)
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(true)
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setHeaderHeight(100f)
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setFooterHeight(100f)
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }

            })
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                ?.animation = translateAnimationa
            translateAnimationa.startNow()
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.scrollToPosition(0)
        }
        // On a 2000 px screen, the list starts 1700 px below its place and slides up to it. Only
        // refresh and load-more are switched off here; header and footer heights are left
        // unchanged.
        if (fromBottom) {
            view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableRefresh(false)
            view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)

            val translateAnimation: Animation = TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, (screenHeight - 300).toFloat(),
                Animation.ABSOLUTE, 0f
            )
            translateAnimation.duration = 400
            translateAnimation.isFillEnabled = true
            translateAnimation.fillAfter = true //让动画停留在结束的位置！
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {

                }

                // Only re-enables pulling, since this branch never changed the header or footer
                // heights.
                override fun onAnimationEnd(p0: Animation?) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(true)
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableRefresh(true)
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }

            })
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.animation = translateAnimation
            translateAnimation.startNow()
            view?.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)?.scrollToPosition(0)
        }
    }


    /**
     * The single list backing the adapter. bindMonthData clears and refills it in place and never
     * replaces it, so the adapter created in initViews keeps seeing the current rows.
     */
    var billItems = ArrayList<BillListItem>()
    /**
     * Null until initViews runs. Later uses dereference it with !!.
     */
    var adapter: BillListAdapter? = null
    /**
     * Converts dp to whole pixels using the system display density rather than the activity's own
     * resources.
     */
    fun dp2px(dp: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel, so 100.5 px becomes 101 rather
        // than 100.
        val result = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
