/*
 * Holds only a nested single-method listener interface; the object declares nothing else.
 */
package app.action.util

object ActionNotifier {
    interface Listener {
        fun onAction()
    }
}
