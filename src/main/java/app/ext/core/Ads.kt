// Stand-in for the ad SDK's steps: no ad is shown or fetched, the block runs at once.
package app.ext.core

import android.app.Activity

fun Activity.runAfterAd(block: () -> Unit) = block()

@Suppress("UNUSED_PARAMETER")
fun Activity.showVideoAd(adKey: String, rewarded: Boolean, type: Int, block: () -> Unit) = block()
