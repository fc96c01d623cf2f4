package ud30cub2e4ub824ub824ud30c.ub2e4ud30cub2e4ub2e4

import java.util.Collections

/** Reverses the list in place, so the newest search word comes first. */
fun <T> MutableList<T>.가파려다() = Collections.reverse(this)
