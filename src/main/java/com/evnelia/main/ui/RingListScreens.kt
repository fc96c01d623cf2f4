package com.evnelia.main.ui

import com.telderix.ui.rank.RingRankActivity

// The ring lists that the actions of the ring home open: RingRankActivity.
typealias HotBgmActivity = RingRankActivity
typealias RingCategoryActivity = RingRankActivity
typealias RingPlayerActivity = RingRankActivity
