package com.renrarex.dfgdgc.nmbhjb.bmnjhg

/**
 * One month of the stored "billInfoList": its "yyyy-MM" key and its bills.
 */
class DateBills {
    var date: String = ""
    var jzHomeBillBean: HomeBillBean? = null
}
