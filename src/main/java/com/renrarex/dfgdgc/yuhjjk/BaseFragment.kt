package com.renrarex.dfgdgc.yuhjjk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the tabs: inflates the layout, then runs the hooks once the view exists.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
        // A tab whose first load is its retry loads here when it opens.
        onRetry()
    }

    open fun initViews() {}

    open fun initData() {}

    open fun onRetry() {}
}
