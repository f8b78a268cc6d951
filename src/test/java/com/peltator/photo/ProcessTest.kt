/*
 * Robolectric tests for ProcessActivity, the manual cut-out screen. open writes a 400×500 busy
 * test portrait as PNG and waits until the image view has a drawable. Touches go to the
 * PinchImageView iv_touch, after bitmap points are mapped into view coordinates with
 * getCurrentImageMatrix. One test strokes across the person and checks the mask, undo, redo, the
 * saved cut-out and erasing. Another feeds an unreadable file. The third pinches and checks that
 * the image and mask views follow the touch view's matrix.
 */
package com.peltator.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.peltator.photo.ui.activity.ProcessActivity
import com.peltator.photo.ui.activity.SettingBgdActivity
import com.peltator.photo.utils.FileHelper
import com.peltator.photo.widget.PinchImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer

/** OpenCV's natives exist for x86_64 only: elsewhere these tests are skipped. */
@RunWith(RobolectricTestRunner::class)
class ProcessTest {

    /**
     * Builds a one-pointer event at (x, y) with down time 0 and sends it through
     * dispatchTouchEvent, so the view's onTouchEvent sees it as a real touch.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * Robolectric's Skia keeps ARGB_8888 pixels in memory as BGRA, a device as RGBA; the cut reads the
     * stroke's first byte as red. On such a host the stroke's red and blue are swapped, so that the cut
     * reads what it reads on a device.
     */
    private fun swapRedAndBlueOnBgraHosts(layer: Bitmap) {
        // Paints one pixel pure red and reads its first stored byte: RGBA gives 0xFF, read as -1,
        // and returns early; BGRA gives 0, so the swap goes ahead.
        val probe = ByteBuffer.allocate(4)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.copyPixelsToBuffer(probe)
        if (probe.get(0).toInt() != 0) return
        val pixels = IntArray(layer.width * layer.height)
        layer.getPixels(pixels, 0, layer.width, 0, 0, layer.width, layer.height)
        // Alpha and green stay in place while red and blue trade places, e.g. 0xFF102030 becomes
        // 0xFF302010.
        for (i in pixels.indices) pixels[i] = Color.argb(Color.alpha(pixels[i]), Color.blue(pixels[i]), Color.green(pixels[i]), Color.red(pixels[i]))
        layer.setPixels(pixels, 0, layer.width, 0, 0, layer.width, layer.height)
    }

    /**
     * assumeTrue marks the test skipped, not failed, on other architectures.
     */
    private fun assumeOpenCvNatives() = assumeTrue(System.getProperty("os.arch") in setOf("amd64", "x86_64"))

    private fun open(): ProcessActivity {
        assumeOpenCvNatives()
        val path = App.mAppPath + "busy.png"
        // The .png suffix keeps the 400×500 picture lossless, and the stroke coordinates below
        // assume that size.
        FileHelper.writeImageToPath(portrait(true, 400, 500), path)
        val activity = Robolectric.buildActivity(ProcessActivity::class.java, Intent().putExtra("filePath", path)).setup().get()
        // The picture loads after setup returns, so the test waits until the drawable is set.
        waitFor { activity.findViewById<ImageView>(R.id.iv_img).drawable != null }
        return activity
    }

    @Test
    fun strokeCutsThePersonOutWithUndoRedoAndNext() {
        val activity = open()
        val touchView = activity.findViewById<PinchImageView>(R.id.iv_touch)
        val undo = activity.findViewById<View>(R.id.btn_undo)
        val redo = activity.findViewById<View>(R.id.btn_redo)
        assertFalse(undo.isEnabled)

        // A stroke across the middle of the dark square, from bitmap to view coordinates.
        val stroke = floatArrayOf(140f, 250f, 260f, 250f)
        // mapPoints converts in place, so stroke now holds view coordinates for both ends.
        touchView.getCurrentImageMatrix(Matrix()).mapPoints(stroke)
        touch(touchView, MotionEvent.ACTION_DOWN, stroke[0], stroke[1])
        touch(touchView, MotionEvent.ACTION_MOVE, stroke[2], stroke[3])
        // The swap must come after the stroke is drawn onto touchLayer and before ACTION_UP, which
        // starts the cut that reads it.
        swapRedAndBlueOnBgraHosts(activity.touchLayer)
        touch(touchView, MotionEvent.ACTION_UP, stroke[2], stroke[3])
        // A second stroke, over the wall, while the cut runs is ignored.
        val wall = floatArrayOf(20f, 20f, 60f, 20f).also { touchView.getCurrentImageMatrix(Matrix()).mapPoints(it) }
        touch(touchView, MotionEvent.ACTION_DOWN, wall[0], wall[1])
        touch(touchView, MotionEvent.ACTION_MOVE, wall[2], wall[3])
        touch(touchView, MotionEvent.ACTION_UP, wall[2], wall[3])
        // (40,20) lies on the second stroke's path, yet touchLayer is still transparent there, so
        // that stroke was never drawn.
        assertEquals(0, Color.alpha(activity.touchLayer.getPixel(40, 20)))
        // Undo becomes enabled once the cut has finished.
        waitFor { undo.isEnabled }

        // Inside the square (130,160) must be fully masked and the corner (20,20) fully clear.
        val covered = { Color.alpha(activity.maskLayerBmp.getPixel(130, 160)) == 255 && Color.alpha(activity.maskLayerBmp.getPixel(20, 20)) == 0 }
        assertTrue(covered())
        undo.performClick()
        // Undo clears the mask at that point and enables redo; redo brings the same mask back.
        assertEquals(0, Color.alpha(activity.maskLayerBmp.getPixel(130, 160)))
        assertTrue(redo.isEnabled)
        redo.performClick()
        assertTrue(covered())

        activity.findViewById<View>(R.id.save).performClick()
        // Saving also finishes after the click returns, so the test waits for the next screen to
        // start.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SettingBgdActivity::class.java.name, next.component!!.className)
        val cut = BitmapFactory.decodeFile(next.getStringExtra("imgPath"))
        // The saved cut-out is transparent in the corner and keeps the original rgb(20,20,20) at
        // the centre point (200,250).
        assertEquals(0, Color.alpha(cut.getPixel(20, 20)))
        assertEquals(Color.rgb(20, 20, 20), cut.getPixel(200, 250))

        // In erase mode the same stroke clears the mask along its path, and the new edit disables
        // redo.
        activity.findViewById<View>(R.id.iv_erase).performClick()
        touch(touchView, MotionEvent.ACTION_DOWN, stroke[0], stroke[1])
        touch(touchView, MotionEvent.ACTION_MOVE, stroke[2], stroke[3])
        touch(touchView, MotionEvent.ACTION_UP, stroke[2], stroke[3])
        assertEquals(0, Color.alpha(activity.maskLayerBmp.getPixel(200, 250)))
        assertFalse(redo.isEnabled)
    }

    @Test
    fun unreadablePictureIsReportedAndTheScreenCloses() {
        assumeOpenCvNatives()
        val path = App.mAppPath + "broken.jpg"
        // Plain text under a .jpg name makes decoding fail.
        File(path).writeText("not a picture")
        val activity = Robolectric.buildActivity(ProcessActivity::class.java, Intent().putExtra("filePath", path)).setup().get()
        waitFor { activity.isFinishing }
        // The screen finishes itself and shows the toast saying the image failed to load.
        assertEquals("图像加载失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pinchZoomsEveryLayerTogether() {
        val activity = open()
        val touchView = activity.findViewById<PinchImageView>(R.id.iv_touch)
        val fit = touchView.getCurrentImageMatrix(Matrix())
        // Pointer ids 0 and 1 for the two-finger events.
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        fun pinch(action: Int, spread: Float) {
            // Both fingers sit at y = 150, at 160 ∓ spread: spread 20 puts them at 140 and 180, 40
            // apart; spread 40 puts them at 120 and 200, 80 apart.
            val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 160f + (it * 2 - 1) * spread; y = 150f } }
            touchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        // The first finger starts a drag, which the second finger cancels when the pinch begins.
        touch(touchView, MotionEvent.ACTION_DOWN, 150f, 150f)
        // POINTER_DOWN for pointer index 1, with the index shifted into the action's high bits.
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20f)
        // The spacing doubles around the same midpoint (160,150), so the outer matrix scales by
        // 80/40 = 2 with no pan.
        pinch(MotionEvent.ACTION_MOVE, 40f)

        val zoomed = touchView.getCurrentImageMatrix(Matrix())
        val scale = { m: Matrix -> FloatArray(9).also { m.getValues(it) }[Matrix.MSCALE_X] }
        // postConcat applies the outer matrix after the fit, so the outer factor of 2 multiplies
        // the fit scale.
        assertEquals(2 * scale(fit), scale(zoomed), 1e-4f)
        // Both other views end up with the same combined matrix, so the activity copies it to them
        // whenever the touch view's outer matrix changes.
        assertEquals(zoomed, activity.findViewById<ImageView>(R.id.iv_img).imageMatrix)
        assertEquals(zoomed, activity.findViewById<ImageView>(R.id.iv_mask).imageMatrix)
    }
}
