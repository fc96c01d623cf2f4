package com.renrarex.dfgdgc.yuhjjk

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen: sets the layout, then runs the hooks in the order the screens need them.
 */
abstract class BaseActivity : AppCompatActivity() {

    open val layoutResId: Int
        get() = getLayoutId()

    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        initView(savedInstanceState)
        setupViews()
        initListeners()
        initData()
        updateCallView()
        // A screen whose first load is its retry loads here when it opens.
        retryLoad()
    }

    override fun onResume() {
        super.onResume()
        refreshAllStates()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun setupViews() {}

    open fun initListeners() {}

    open fun initData() {}

    open fun updateCallView() {}

    open fun retryLoad() {}

    open fun refreshAllStates() {}

    open fun onAgreementDeclined() {}
}
