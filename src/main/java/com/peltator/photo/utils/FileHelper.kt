package com.peltator.photo.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object FileHelper {

    // .png paths keep the alpha channel; anything else is written as JPEG.
    fun writeImageToPath(bitmap: Bitmap?, path: String) {
        val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(path).use { bitmap?.compress(format, 100, it) }
    }

    fun deleteDir(dir: File) = dir.deleteRecursively()
}
