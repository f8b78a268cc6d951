// Stand-in for the Face++ segmentation web service, which can't be reached here. Like the web call it
// answers on a worker thread. It cuts out what differs from a plain background: the border must be one
// colour, and every pixel near that colour turns transparent.
package com.megvii.facepp.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import com.megvii.facepp.api.bean.HumanSegmentResponse
import java.io.ByteArrayOutputStream
import kotlin.math.abs

class FacePPApi(private val apiKey: String, private val apiSecret: String) {

    fun segment(params: Map<String, String>, image: ByteArray, callBack: IFacePPCallBack<HumanSegmentResponse>) {
        Thread {
            val decoded = BitmapFactory.decodeByteArray(image, 0, image.size)
            if (decoded == null) {
                callBack.onFailed("IMAGE_ERROR_UNSUPPORTED_FORMAT")
                return@Thread
            }
            val bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true)
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            val bgd = pixels[0]
            val border = (0 until w).flatMap { listOf(it, (h - 1) * w + it) } + (0 until h).flatMap { listOf(it * w, it * w + w - 1) }
            if (border.any { !near(pixels[it], bgd) }) {
                callBack.onFailed("NO_PLAIN_BACKGROUND")
                return@Thread
            }
            for (i in pixels.indices) if (near(pixels[i], bgd)) pixels[i] = Color.TRANSPARENT
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            bitmap.setHasAlpha(true)
            val png = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
            callBack.onSuccess(HumanSegmentResponse(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)))
        }.start()
    }

    private fun near(a: Int, b: Int) = (0..24 step 8).all { abs((a shr it and 0xff) - (b shr it and 0xff)) <= TOLERANCE }

    companion object {
        private const val TOLERANCE = 40
    }
}
