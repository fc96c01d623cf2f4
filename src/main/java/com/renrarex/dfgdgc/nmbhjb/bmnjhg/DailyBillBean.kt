package com.renrarex.dfgdgc.nmbhjb.bmnjhg

typealias HomeBillBean = DailyBillBean

/**
 * The bills of one month: its totals and its days, latest day first. Amounts are decimal strings.
 */
class DailyBillBean {
    var totalIncomeAmount: String = "0"
    var totalExpenditureAmount: String = "0"
    var lastMonth: String = ""
    var nextMonth: String = ""
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null

    /** One day: its "MM月dd日" label, weekday, totals and bills. */
    class DailyBillDetail {
        var id: Long = 0
        var billDate: String = ""
        var weekFlag: String = ""
        var incomeAmount: String = "0"
        var expenditureAmount: String = "0"
        var userAccountBooks: MutableList<UserAccountBook>? = null

        /** One bill; billType 1 is income, 2 expense, and billDate is "yyyy-MM-dd". */
        class UserAccountBook {
            var id: Long = 0
            var dailyBillId: Long = 0
            var billType: Int = 2
            var billTypeName: String = ""
            var billName: String = ""
            var billDate: String = ""
            var billAmount: String = "0"
            var remarks: String = ""
        }
    }
}
