package com.renrarex.dfgdgc.llkjup

import com.telderix.ui.rank.RingRankActivity

// The ring lists that RingHomeFragment's tiles and actions open: each is RingRankActivity, which lists the
// column in "subid" under the title in "name". The ring list, hot and wh tiles open the rankings, DISPY.
typealias RingCategoryActivity = RingRankActivity
