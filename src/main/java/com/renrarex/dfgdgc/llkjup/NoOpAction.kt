/*
 * Stateless singleton that fits any slot expecting a () -> Unit callback.
 */
package com.renrarex.dfgdgc.llkjup

/** 什么都不做 */
object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
