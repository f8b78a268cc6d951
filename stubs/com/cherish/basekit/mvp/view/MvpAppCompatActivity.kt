// Stand-in for basekit's MVP base activity: it shows getLayoutResId(), then runs setUpView() and loadData().
package com.cherish.basekit.mvp.view

import android.app.Activity
import android.os.Bundle

abstract class MvpAppCompatActivity<V, P> : Activity() {

    abstract fun getLayoutResId(): Int

    abstract fun setUpView()

    abstract fun loadData(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        setUpView()
        loadData(savedInstanceState)
    }
}
