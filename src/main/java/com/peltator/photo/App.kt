package com.peltator.photo

import android.app.Application
import java.io.File

class App : Application() {

    companion object {
        // Working folder for saved and intermediate pictures, ending in "/".
        lateinit var mAppPath: String
    }

    override fun onCreate() {
        super.onCreate()
        val dir = File(getExternalFilesDir(null) ?: filesDir, "photo")
        dir.mkdirs()
        mAppPath = dir.path + "/"
    }
}
