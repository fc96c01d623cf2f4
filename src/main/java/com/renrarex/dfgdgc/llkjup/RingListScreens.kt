package com.renrarex.dfgdgc.llkjup

import com.telderix.ui.rank.RingRankActivity

// The ring lists that DISWF's tiles and actions open: each is RingRankActivity, which lists the
// column in "subid" under the title in "name". DISRX (ring list, hot, wh) is the rankings, DISPY.
typealias DISRX = DISPY
typealias DISRU = RingRankActivity
typealias DISRC = RingRankActivity
typealias DISRL = RingRankActivity
typealias DISPW = RingRankActivity
typealias RingCategoryActivity = RingRankActivity
