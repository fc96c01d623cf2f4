/*
 * Second empty Function0 whose invoke has no effect, usable wherever a callback is required.
 */
package com.app.ledger.bill

object NoOpActionTwo : Function0<Unit> {
    override fun invoke() {
        // 空实现，什么也不做
    }
}
