/*
 * Action listener whose onAction does nothing when the notifier fires.
 */
package com.renrarex.dfgdgc.llkjup

import app.action.util.ActionNotifier

class NoOpTask : ActionNotifier.Listener {
    override fun onAction() {}
}
