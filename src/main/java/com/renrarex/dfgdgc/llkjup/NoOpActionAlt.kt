package com.renrarex.dfgdgc.llkjup

/**
 * Callback that does nothing, for callers that need a () -> Unit.
 */
object NoOpActionAlt : () -> Unit {
    override fun invoke() = Unit
}
