package com.app.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.renrarex.dfgdgc.yuhjjk.BaseActivity

/**
 * A screen with a view model: made and observed before the views are set up.
 */
abstract class BaseActivity2<VM : ViewModel> : BaseActivity() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        observeViewModel()
        super.onCreate(savedInstanceState)
    }
}
