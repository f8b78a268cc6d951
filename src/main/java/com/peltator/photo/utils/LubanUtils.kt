package com.peltator.photo.utils

import android.content.Context
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

object LubanUtils {

    // Files of at most ignoreByKb come back unchanged; larger ones are compressed into targetDir.
    fun compressBitmap(context: Context, path: String?, ignoreByKb: Int, targetDir: String, listener: OnCompressListener) {
        Luban.with(context)
            .load(path)
            .ignoreBy(ignoreByKb)
            .setTargetDir(targetDir)
            .setCompressListener(listener)
            .launch()
    }
}
