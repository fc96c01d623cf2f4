package com.renrarex.dfgdgc.nmbhjb.bmnjhg

import com.chad.library.adapter.base.entity.SectionEntity
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DailyBillBean.DailyBillDetail
import com.renrarex.dfgdgc.nmbhjb.bmnjhg.DailyBillBean.DailyBillDetail.UserAccountBook

/**
 * A row of the month list: a day header (dailyBillDetail) or one bill (userAccountBook).
 */
class BillListItem(override val isHeader: Boolean, var dailyBillDetail: DailyBillDetail? = null) : SectionEntity {
    var userAccountBook: UserAccountBook? = null

    constructor(userAccountBook: UserAccountBook) : this(false) {
        this.userAccountBook = userAccountBook
    }
}
