/*
 * Abstract base the size activities extend; adds nothing to MvpAppCompatActivity.
 */
package com.peltator.photo.ui.base

import com.cherish.basekit.mvp.view.MvpAppCompatActivity

abstract class AbsMvpAppCompatActivity<V, P> : MvpAppCompatActivity<V, P>()
