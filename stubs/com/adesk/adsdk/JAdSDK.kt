// Stand-in for the adesk ad SDK (not rebuilt): configuration runs its block at once, rating asks for nothing.
package com.adesk.adsdk

import android.app.Activity

class JAdConf private constructor() {
    companion object {
        private val instance = JAdConf()
        fun get() = instance
    }

    fun setUpAfterLoadServerInfo(block: () -> Unit) = block()
}

class JAdSDK private constructor() {
    companion object {
        private val instance = JAdSDK()
        fun get() = instance
    }

    fun appHandler() = AppHandler()

    class AppHandler {
        fun handleOnRate(activity: Activity, listener: Any?) {}
    }
}
