// Stand-in for Anko's Context.startActivity (org.jetbrains.anko): starts T with the "key" to value pairs as extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    // Strings, numbers and booleans are Serializable; a Parcel writes each back as its own type.
    params.forEach { intent.putExtra(it.first, it.second as Serializable?) }
    startActivity(intent)
}
