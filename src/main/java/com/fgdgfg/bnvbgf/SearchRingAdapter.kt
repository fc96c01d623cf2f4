package com.fgdgfg.bnvbgf

import android.content.Context

/** The search result rows: the ring rows of RingRowAdapter. */
class SearchRingAdapter(context: Context) : RingRowAdapter(context) {
    interface OnRingClickListener : RingRowAdapter.OnRingClickListener
}
