/*
 * Inflates fragment_mine and makes tv_call_permission open CallPermissionActivity. BaseFragment
 * calls initViews from onViewCreated, so requireView already has a view here.
 */
package com.renrarex.dfgdgc.oofhdc

import android.content.Intent
import android.widget.TextView
import com.renrarex.dfgdgc.yuhjjk.BaseFragment
import com.sysanix.ddertg.CallPermissionActivity
import com.ys.callshow.sound.wave.R

/**
 * The "mine" tab: the way to the call permission screen.
 */
class MineFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_call_permission).setOnClickListener {
            startActivity(Intent(requireContext(), CallPermissionActivity::class.java))
        }
    }
}
