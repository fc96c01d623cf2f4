package com.hfhgvv.bnmhgf

/** An EventBus message; "setCallPhone" tells that the call video changed. */
class EventMessage(val message: String) {
    companion object {
        fun getInstance(message: String) = EventMessage(message)
    }
}
