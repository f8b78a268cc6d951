/*
 * Small bitmap helpers: read a file's bytes, decode a Base64 string into a Bitmap, and save
 * through FileHelper, where the path suffix picks PNG or JPEG.
 */
package com.peltator.photo.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.File

object BitmapUtils {

    fun File2byte(path: String): ByteArray = File(path).readBytes()

    fun stringtoBitmap(string: String): Bitmap {
        val bytes = Base64.decode(string, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun saveBitmapFile(bitmap: Bitmap, path: String) = FileHelper.writeImageToPath(bitmap, path)
}
