/*
 * Shows a dialog whose single TextView, tvMessage, displays a string resource. The caller sets
 * messageResId before the view is created, and if it is still null a fixed default resource is
 * shown.
 */
package com.renrarex.dfgdgc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ys.callshow.sound.wave.R

class MessageDialog : DialogFragment() {

    var messageResId: Int? = null // 定义一个可空的 Int 类型变量 messageResId

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131493002, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // 设置文本内容
        val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)
        // messageResId is read only here, so changing it after onViewCreated does not update the
        // shown text.
        tvMessage.text = getString(messageResId ?: 2131755059)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }



}
