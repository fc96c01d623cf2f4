/*
 * Holds only a nested onAction callback interface; the object declares nothing else.
 */
package app.common.util

object ActionHelper {
    interface Callback {
        fun onAction()
    }
}
