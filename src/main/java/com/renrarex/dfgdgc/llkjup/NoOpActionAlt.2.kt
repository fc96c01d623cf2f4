package com.renrarex.dfgdgc.llkjup

/** 另一个什么都不做 */
object NoOpActionAlt : () -> Unit {
    /**
     * A separate object from NoOpAction, so identity checks tell the two apart.
     */
    override fun invoke() = Unit
}
