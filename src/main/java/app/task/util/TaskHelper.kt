/*
 * Holds only a nested onComplete callback interface, with no other members.
 */
package app.task.util

object TaskHelper {
    interface Callback {
        fun onComplete()
    }
}
