/*
 * Shows one month's bills as BillListItem rows through BaseSectionQuickAdapter. Rows whose
 * isHeader is true use item_bill_day and are bound in convertHeader. All other rows use item_bill
 * and are bound in convert. Taps on a bill's tv_title reach whoever sets the adapter's child click
 * listener.
 */
package com.renrarex.dfgdgc.nmbhjb

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.BillListItem
import com.ys.callshow.sound.wave.R

/**
 * The month list: a header row per day with its totals, then a row per bill (tv_title opens it).
 */
class BillListAdapter(data: MutableList<BillListItem>) :
    BaseSectionQuickAdapter<BillListItem, BaseViewHolder>(R.layout.item_bill_day, R.layout.item_bill, data) {

    init {
        // Registering tv_title sends its taps to the item child click listener, so the screen that
        // owns the list must set one to react to them.
        addChildClickViewIds(R.id.tv_title)
    }

    override fun convertHeader(helper: BaseViewHolder, item: BillListItem) {
        // Header rows must be built with a dailyBillDetail, or this throws.
        val day = item.dailyBillDetail!!
        helper.setText(R.id.tv_day, "${day.billDate} ${day.weekFlag}")
            .setText(R.id.tv_day_amount, "收入 ${day.incomeAmount}  支出 ${day.expenditureAmount}")
    }

    override fun convert(holder: BaseViewHolder, item: BillListItem) {
        val bill = item.userAccountBook!!
        // The sign comes from billType: 1 gives "+" and any other value gives "-". So an amount of
        // "12.50" with type 2 shows "-12.50".
        holder.setText(R.id.tv_title, bill.billName)
            .setText(R.id.tv_remarks, bill.remarks)
            .setText(R.id.tv_bill_amount, (if (bill.billType == 1) "+" else "-") + bill.billAmount)
    }
}
