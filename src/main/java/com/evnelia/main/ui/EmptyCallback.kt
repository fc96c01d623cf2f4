/*
 * Callback whose onComplete does nothing, for callers that need no completion handling.
 */
package com.evnelia.main.ui

import app.task.util.TaskHelper.Callback

class EmptyCallback : Callback {
    override fun onComplete() = Unit
}
