package com.renrarex.dfgdgc.nmbhjb.bmnjhg

import java.io.Serializable
import java.math.BigDecimal

/**
 * An edited bill, handed back to the caller as the "singleBillBean" extra.
 */
class SingleBillBean : Serializable {
    var id: Long = 0
    var billAmount: BigDecimal? = null
    var billDate: String? = null
    var billName: String? = null
    var billType: Int = 2
    var remarks: String? = null
}
