/*
 * Handles the save button of the bill-entry screen, whose state all comes from owner. When the
 * button reads "=", a tap only evaluates the amount. Otherwise it checks the amount and writes the
 * bill into the month-grouped list cached under "billInfoList". In edit mode (isAppend != 1) it
 * finds the bill by chooseMonth, dailyBillId and billId, then either patches it in place or
 * removes it and re-adds it under the month of selectedDate. In add mode it finds or creates the
 * month entry and calls owner.addBillToBean on it. The list is saved before the activity finishes,
 * and edit mode also returns a SingleBillBean.
 */
package com.app.ledger.bill

import android.widget.TextView
import com.renrarex.dfgdgc.nmbhjb.AppendBillActivity
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DateBills
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.HomeBillBean
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.SingleBillBean
import com.app.ledger.bill.view.RemarkEditText
import com.umeng.analytics.MobclickAgent
import com.ys.callshow.sound.wave.R
import core.data.local.cache.util.AppUtils
import app.common.util.ToastUtils
import java.math.BigDecimal

/**
 * Implemented as Function0 so it can be handed over as a no-argument callback. It keeps no state
 * of its own: selectedDate, isAppend, billId, chooseMonth and the other owner fields must be set
 * before invoke runs.
 */
class AppendBillAction(private val owner: AppendBillActivity) : Function0<Unit> {

    override fun invoke() {
        // The same button acts as "=" while an expression is pending. The first tap computes the
        // amount and relabels the button, so saving takes a second tap.
        if (owner.findViewById<TextView>(R.id.tv_finish).text == "=") {
            owner.calculateAmount()
            owner.findViewById<TextView>(R.id.tv_finish).text = "完成"

        } else {
            // The analytics event is logged on every save attempt, including attempts the checks
            // below reject.
            MobclickAgent.onEvent(owner, "appendBill")
            // Only these four spellings of zero are caught. For example, "0.000" or "00" passes
            // this check.
            if (owner.findViewById<TextView>(R.id.tv_amount).text == "0" || owner.findViewById<TextView>(R.id.tv_amount).text == "0.0" || owner.findViewById<TextView>(R.id.tv_amount).text == "0.00" || owner.findViewById<TextView>(R.id.tv_amount).text == "0.") {
                ToastUtils.show("输入金额必须大于0~")
            } else if (owner.findViewById<TextView>(R.id.tv_amount).text.contains("-")) {
                ToastUtils.show("输入金额必须大于0~")
            } else {
                // Null when nothing has been cached yet. The add path then starts from an empty
                // list.
                val newBillInfoList = AppUtils.getInstance().getData<List<DateBills>>("billInfoList")

                val currentDate = owner.selectedDate
                // selectedDate must be non-null and at least seven characters long. Its first
                // seven characters form the month key, so "xxxx-xx-xx" becomes "xxxx-xx".
                val currentMonth = currentDate!!.substring(0, 7)
                if (owner. isAppend != 1) {
                    //修改账单
                    var isHaveUpdate = false
                    var isDateChanged = false
                    newBillInfoList?.let {
                        // A second read returns a mutable list. If it is null, the method returns
                        // without saving, toasting or finishing.
                        val billInfoList = AppUtils.getInstance().getData<MutableList<DateBills>>("billInfoList") ?: return
                        for (dateBills in billInfoList) {
                            // A month matches when chooseMonth starts with its stored date key.
                            if (owner.chooseMonth!!.startsWith(dateBills.date) && !isHaveUpdate){
                                val jzHomeBillBean = dateBills.jzHomeBillBean!!
                                val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList!!
                                for (dailyBillBean in dailyBillDetailList) {
                                    if (dailyBillBean.id == owner.dailyBillId && !isHaveUpdate){
                                        val userAccountBooks = dailyBillBean.userAccountBooks!!
                                        for (userAccountBook in userAccountBooks) {
                                            if (userAccountBook.id == owner.billId && !isHaveUpdate){
                                                //在当前修改中，如果并未对账单的日期进行修改，(与原来的账单详情列表为同一个日子，就不需要进行增加账单详情列表的操作)
                                                if (owner.billDate!!.startsWith(owner.selectedDate!!)){
                                                    // The amount text is normalised through BigDecimal.
                                                    // Non-numeric text throws NumberFormatException
                                                    // here.
                                                    val newBillAmount = java.math.BigDecimal(owner.findViewById<TextView>(R.id.tv_amount).text.toString()).toString()

                                                    // The daily and monthly totals are adjusted by the
                                                    // difference, total - old + new. For example, daily
                                                    // income 100 with an old bill of 30 and a new amount
                                                    // of 45 gives 115.
                                                    if (userAccountBook.billTypeName == "收入") {
                                                        dailyBillBean.incomeAmount = (java.math.BigDecimal(dailyBillBean.incomeAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount)).add(java.math.BigDecimal(newBillAmount))).toString()
                                                        jzHomeBillBean.totalIncomeAmount = (java.math.BigDecimal(jzHomeBillBean.totalIncomeAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount)).add(java.math.BigDecimal(newBillAmount))).toString()
                                                    } else {
                                                        dailyBillBean.expenditureAmount = (java.math.BigDecimal(dailyBillBean.expenditureAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount)).add(java.math.BigDecimal(newBillAmount))).toString()
                                                        jzHomeBillBean.totalExpenditureAmount = (java.math.BigDecimal(jzHomeBillBean.totalExpenditureAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount)).add(java.math.BigDecimal(newBillAmount))).toString()
                                                    }
                                                    //直接更新原账单的内容
                                                    userAccountBook.billAmount = BigDecimal(owner.findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                    userAccountBook.billDate = owner.selectedDate as String
                                                    userAccountBook.billName = owner.categoryName.toString()
                                                    userAccountBook.billType = owner.billType
                                                    userAccountBook.remarks = owner.findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
                                                //代表修改了日期，那么就有可能在另外一个月，为了保证在原来的上面能完全的删除呢，就直接把原先的数据进行判空，把每天的账单为空的那个账单gg了
                                                }else{
                                                    // The date has moved, so the old amount is only
                                                    // subtracted here. The new amount is added later to
                                                    // whichever month receives the bill.
                                                    if (userAccountBook.billTypeName == "收入") {
                                                        dailyBillBean.incomeAmount = (java.math.BigDecimal(dailyBillBean.incomeAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount))).toString()
                                                        jzHomeBillBean.totalIncomeAmount = (java.math.BigDecimal(jzHomeBillBean.totalIncomeAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount))).toString()
                                                    } else {
                                                        dailyBillBean.expenditureAmount = (java.math.BigDecimal(dailyBillBean.expenditureAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount))).toString()
                                                        jzHomeBillBean.totalExpenditureAmount = (java.math.BigDecimal(jzHomeBillBean.totalExpenditureAmount).subtract(java.math.BigDecimal(userAccountBook.billAmount))).toString()
                                                    }
                                                    //把要更新的账单先删除掉
                                                    userAccountBooks.remove(userAccountBook)
                                                    //如果删除掉这个账单之后，当天的账单就为空了，就把这天的订单删掉
                                                    if (userAccountBooks.size == 0 ){
                                                        // A day left with no bills is dropped from its
                                                        // month's day list.
                                                        dailyBillDetailList.remove(dailyBillBean)
                                                    }
                                                    //如果日期修改到别的地方去了，需要判断别的有没有这个月份
                                                    isDateChanged = true
                                                }
                                                isHaveUpdate = true
                                                break
                                            }
                                        }
                                        // Leaves the day loop as well, because dailyBillDetailList
                                        // may have just lost the current day.
                                        if (isDateChanged) {
                                            isHaveUpdate = true
                                            break
                                        }
                                    }
                                }
                            }
                        }

                       // Re-adds the bill under currentMonth. addBillToBean runs on every month
                       // entry whose date equals the key, so month keys are expected to be unique.
                       if (isDateChanged){
                           var jzHomeBillBean: HomeBillBean? = null
                           for (billInfoGsonBean in billInfoList){
                               if (billInfoGsonBean.date == currentMonth){
                                  jzHomeBillBean = billInfoGsonBean.jzHomeBillBean
                                  owner.addBillToBean(jzHomeBillBean!!)

                               }
                           }
                           // No month entry exists for currentMonth, so a new DateBills with an
                           // empty HomeBillBean is created and the bill is added to it.
                           if (jzHomeBillBean == null) {
                               val dateBills = DateBills()//创建一个月账单的总对象
                               dateBills.date = currentMonth
                               jzHomeBillBean = HomeBillBean()
                               owner.addBillToBean(jzHomeBillBean!!)
                               dateBills.jzHomeBillBean = jzHomeBillBean
                               if (billInfoList.isNotEmpty()){
                                   //确定当前月份在列表中的插入位置
                                   var insertIndex = -1
                                   // The new month is placed just before the first entry for which
                                   // isMonthBefore(currentMonth, entry.date) holds, or at the end
                                   // if there is none. This keeps the list order consistent with
                                   // that comparison.
                                   for ((index, bill) in billInfoList.withIndex()) {
                                      if (owner.isMonthBefore(currentMonth, bill.date)){
                                          insertIndex = index
                                          break
                                      }
                                   }

                                   if (insertIndex != -1) {
                                       // 找到合适的插入位置，直接插入新对象
                                       billInfoList.add(insertIndex, dateBills)
                                   } else {
                                       // 没有找到合适的插入位置，直接添加到末尾
                                       billInfoList.add(dateBills)
                                   }
                               }else{
                                   billInfoList.add(dateBills)
                               }
                           }
                       }

                       //把第一个空的xxxx-xx月份remove掉
                       for (bills in billInfoList){
                           // Removes only the first month whose day list is non-null and empty,
                           // such as a month emptied by a date change. Months with a null day list
                           // are kept. The break stops iteration over the list just modified.
                           if (bills.jzHomeBillBean!!.dailyBillDetailList != null && bills.jzHomeBillBean!!.dailyBillDetailList!!.size <= 0){
                               billInfoList.remove(bills)
                               break
                           }
                       }
                       // The list is saved before the result is built, so the cache already holds
                       // the edit when the caller receives it.
                       AppUtils.getInstance().putData("billInfoList", billInfoList)

                       // Carries the edited values back to the caller. Here billAmount is set as a
                       // BigDecimal, while the stored bills keep amounts as strings.
                       val singleBillBean = SingleBillBean()
                       singleBillBean.billAmount = (java.math.BigDecimal(owner.findViewById<TextView>(R.id.tv_amount).text.toString()))
                       singleBillBean.billDate = owner.selectedDate
                       singleBillBean.billName = owner.categoryName
                       singleBillBean.billType = owner.billType
                       singleBillBean.remarks = owner.findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
                       singleBillBean.id = owner.billId

                       ToastUtils.show("修改成功")

                       owner.intent.putExtra("singleBillBean", singleBillBean)
                       // Result code 100 is returned with the launching intent, which now carries
                       // the singleBillBean extra.
                       owner.setResult(100,owner.intent)
                       owner.finish()
                   }
                }else{
                    //增加账单
                    //增加账单需要判断哪个月份的账单中是否有当前月份的，
                    //如果有就直接拿出来改，如果没有就new出不一样的，然后add进去就行了
                    val billInfoList: MutableList<DateBills> = if (newBillInfoList != null) newBillInfoList as MutableList<DateBills> else ArrayList()
                    var jzHomeBillBean: HomeBillBean? = null
                    // Every entry whose date equals currentMonth receives the bill via
                    // addBillToBean.
                    for (billInfoGsonBean in billInfoList){
                        if (billInfoGsonBean.date == currentMonth){
                            jzHomeBillBean = billInfoGsonBean.jzHomeBillBean
                            owner.addBillToBean(jzHomeBillBean!!)

                        }
                    }
                    if (jzHomeBillBean == null) {
                        val dateBills = DateBills()//创建一个月账单的总对象
                        dateBills.date = currentMonth
                        jzHomeBillBean = HomeBillBean()
                        owner.addBillToBean(jzHomeBillBean!!)
                        dateBills.jzHomeBillBean = jzHomeBillBean
                        if (billInfoList.isNotEmpty()){
                            //确定当前月份在列表中的插入位置
                            var insertIndex = -1
                            // Uses the same insertion rule as the edit path: before the first
                            // entry for which isMonthBefore(currentMonth, entry.date) is true,
                            // otherwise at the end.
                            for ((index, bill) in billInfoList.withIndex()) {
                                if (owner.isMonthBefore(currentMonth, bill.date)){
                                    insertIndex = index
                                    break
                                }
                            }

                            if (insertIndex != -1) {
                                // 找到合适的插入位置，直接插入新对象
                                billInfoList.add(insertIndex, dateBills)
                            } else {
                                // 没有找到合适的插入位置，直接添加到末尾
                                billInfoList.add(dateBills)
                            }
                        }else{
                            billInfoList.add(dateBills)
                        }
                    }

                    // The add path runs no empty-month cleanup and sets no activity result before
                    // finishing.
                    AppUtils.getInstance().putData("billInfoList", billInfoList)
                    owner.finish()
                }

            }
        }

    }
}
