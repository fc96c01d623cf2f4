/*
 * A second stateless singleton, separate from NoOpAction, fitting any () -> Unit slot.
 */
package com.renrarex.dfgdgc.llkjup

/** 另一个什么都不做 */
object NoOpActionAlt : () -> Unit {
    override fun invoke() = Unit
}
