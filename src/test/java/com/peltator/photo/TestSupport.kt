package com.peltator.photo

import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

/** Runs the main looper until the app's worker threads have answered. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(condition())
}

/** A dark square in the middle of a plain wall, or of a busy multicoloured one. */
fun portrait(busy: Boolean, width: Int = 200, height: Int = 250): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (y in 0 until height) for (x in 0 until width) {
        val wall = if (busy) Color.rgb(120 + (x * 7 % 130), 120 + (y * 11 % 130), 120 + ((x + y) * 5 % 130)) else Color.rgb(200, 200, 200)
        val person = x in width * 3 / 10 until width * 7 / 10 && y in height * 3 / 10 until height * 7 / 10
        bitmap.setPixel(x, y, if (person) Color.rgb(20, 20, 20) else wall)
    }
    return bitmap
}

/** The device's camera is the host's: this one hands its JPEG callback the test's picture. */
@Implements(Camera::class)
class JpegCamera : ShadowCamera() {
    @RealObject
    lateinit var camera: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        jpeg!!.onPictureTaken(picture, camera)
    }

    companion object {
        var picture = ByteArray(0)
    }
}
