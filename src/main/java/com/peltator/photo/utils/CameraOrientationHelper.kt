/*
 * Returns a new, filtered copy of a bitmap turned by the given degrees; 90 makes a 200x250 picture
 * 250x200.
 */
package com.peltator.photo.utils

import android.graphics.Bitmap
import android.graphics.Matrix

object CameraOrientationHelper {

    fun rotateBitmapByDegree(bitmap: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
