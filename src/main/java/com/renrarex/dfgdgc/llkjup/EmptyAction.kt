/*
 * Implements ActionHelper.Callback with an onAction body that does nothing at all.
 */
package com.renrarex.dfgdgc.llkjup

import app.common.util.ActionHelper

class EmptyAction : ActionHelper.Callback {
    override fun onAction() {
    }
}
