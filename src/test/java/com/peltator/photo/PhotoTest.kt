/*
 * Robolectric tests for PhotoActivity, run against fake back and front cameras. Setup registers
 * both cameras, sets a 35×45 mm size, builds the activity and fires surfaceCreated on the fake
 * holder, so that CameraHelper opens the back camera. The tests then check four things: a shot is
 * rotated, saved and passed to SettingBgdActivity; the flash and switch buttons reach the camera;
 * a gallery pick is forwarded by its path; and the tips text carries coloured spans.
 */
package com.peltator.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.luck.picture.lib.config.PictureConfig
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.ui.activity.PhotoActivity
import com.peltator.photo.ui.activity.SettingBgdActivity
import com.peltator.photo.ui.activity.TipsActivity
import com.peltator.photo.utils.DisplayUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoTest {

    private lateinit var activity: PhotoActivity

    @Before
    fun openCamera() {
        // Ids 0 and 1 are registered as back and front, so openCamera finds a match for either
        // facing.
        listOf(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT).forEach {
            ShadowCamera.addCameraInfo(it, Camera.CameraInfo().apply { facing = it })
        }
        photoWidth = 35
        photoHeight = 45
        activity = Robolectric.buildActivity(PhotoActivity::class.java).setup().get()
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        // Calling surfaceCreated by hand starts CameraHelper's openCamera, as a real surface
        // would.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
    }

    @Test
    fun shotIsRotatedSavedAndHandedOn() {
        // picWidth is the wanted width in pixels: mm2px of the 35 mm set above, truncated to an
        // Int.
        assertEquals(DisplayUtil.mm2px(activity, 35).toInt(), activity.mCameraHelper.picWidth)
        val jpeg = ByteArrayOutputStream()
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
        // The shot is a landscape 64×48 JPEG, encoded at quality 90.
        JpegCamera.picture = jpeg.toByteArray()

        activity.findViewById<View>(R.id.takeIv).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SettingBgdActivity::class.java.name, next.component!!.className)
        val path = next.getStringExtra("imgPath")!!
        // The saved file lies under a peltator/photo folder.
        assertTrue(path.contains("/peltator/photo/"))
        val shot = BitmapFactory.decodeFile(path)
        // Width and height are swapped, showing that the 64×48 shot was turned a quarter turn to
        // portrait before it was saved.
        assertEquals(48 to 64, shot.width to shot.height)
    }

    @Test
    fun flashAndSwitchDriveTheCamera() {
        val light = activity.findViewById<View>(R.id.lightIv)
        light.performClick()
        // Id 0 is the back camera opened in setup; its parameters read torch after one click and
        // off after the second.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).parameters.flashMode)
        light.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).parameters.flashMode)

        activity.findViewById<View>(R.id.switchIv).performClick()
        // Switching releases the back camera and opens id 1, the front one.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId())
    }

    @Test
    fun galleryPickGoesToTheBackgroundScreen() {
        activity.findViewById<View>(R.id.choose_picture).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The gallery is opened for a result using PictureConfig's request code.
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val file = File(RuntimeEnvironment.getApplication().cacheDir, "picked.jpg")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The picked file is never written; only its path is forwarded as imgPath.
        assertEquals(file.path, shadowOf(activity).nextStartedActivity.getStringExtra("imgPath"))
    }

    @Test
    fun tipsAreColoured() {
        activity.findViewById<View>(R.id.takeTipsTv).performClick()
        val tips = Robolectric.buildActivity(TipsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val text = tips.findViewById<TextView>(R.id.tipDetailTv).text as Spanned
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        // Five coloured spans; the first, in the yellow text colour, covers the words for the rear
        // camera.
        assertEquals(5, spans.size)
        assertEquals(tips.getColor(R.color.color_text_yellow), spans[0].foregroundColor)
        assertEquals("后置摄像头", text.substring(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])))
    }
}
