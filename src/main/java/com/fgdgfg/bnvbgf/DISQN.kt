package com.fgdgfg.bnvbgf

import android.content.Context

/** The search result rows: the ring rows of DISQJ. */
class DISQN(context: Context) : DISQJ(context) {
    interface OnRingClickListener : DISQJ.OnRingClickListener
}
