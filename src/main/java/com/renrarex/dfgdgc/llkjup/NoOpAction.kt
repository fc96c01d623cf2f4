package com.renrarex.dfgdgc.llkjup

/**
 * Callback that does nothing, for callers that need a () -> Unit.
 */
object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
