/*
 * Robolectric tests that carry a picture from SettingBgdActivity through ResultActivity and
 * ShareActivity. photo writes a test portrait into App.mAppPath, plain or busy, and each test
 * starts a screen with that path as the "imgPath" extra. The first test checks that a chosen red
 * background surrounds a dark centre in the saved result. The second checks that a busy picture
 * raises the NO_PLAIN_BACKGROUND toast and sends the path to ProcessActivity. The third checks
 * that saving broadcasts a media scan and that sharing opens a chooser.
 */
package com.peltator.photo

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.ui.activity.MainActivity
import com.peltator.photo.ui.activity.ProcessActivity
import com.peltator.photo.ui.activity.ResultActivity
import com.peltator.photo.ui.activity.SettingBgdActivity
import com.peltator.photo.ui.activity.ShareActivity
import com.peltator.photo.utils.FileHelper
import com.peltator.photo.utils.ProgressDialogUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {

    /**
     * The .jpg suffix makes FileHelper store it as JPEG; the flag becomes part of the name, giving
     * photofalse.jpg or phototrue.jpg.
     */
    private fun photo(busy: Boolean) = (App.mAppPath + "photo$busy.jpg").also { FileHelper.writeImageToPath(portrait(busy), it) }

    /**
     * Compares red, green and blue separately, each within 39, to allow for JPEG colour shifts,
     * and ignores alpha; 0xFF2040 against 0xE83050 differ by 23, 16 and 16 and count as near.
     */
    private fun near(expected: Int, actual: Int) =
        listOf(Color::red, Color::green, Color::blue).all { abs(it(expected) - it(actual)) < 40 }

    @Test
    fun personIsPutOnTheChosenBackgroundAndSaved() {
        // A 20×25 mm size, unlike the 25×35 defaults, set before the screen is built.
        photoWidth = 20
        photoHeight = 25
        val controller = Robolectric.buildActivity(SettingBgdActivity::class.java, Intent().putExtra("imgPath", photo(false))).setup()
        val activity = controller.get()
        // The background work finishes after setup returns, so the test waits for the progress
        // dialog to close before clicking.
        waitFor { !ProgressDialogUtil.isShowing }

        activity.findViewById<View>(R.id.redIv).performClick()
        // Choosing red selects that swatch and clears the white one.
        assertTrue(activity.findViewById<View>(R.id.redIv).isSelected)
        assertFalse(activity.findViewById<View>(R.id.whiteIv).isSelected)
        activity.findViewById<View>(R.id.confirmTv).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, next.component!!.className)
        val saved = BitmapFactory.decodeFile(next.getStringExtra("imgPath"))
        assertTrue(next.getStringExtra("imgPath")!!.startsWith(App.mAppPath))
        // Pixel (2,2) is in a corner, which must show the chosen red, while the centre keeps the
        // dark person at about rgb(20,20,20).
        assertTrue(near(activity.getColor(R.color.red_bgd), saved.getPixel(2, 2)))
        assertTrue(near(Color.rgb(20, 20, 20), saved.getPixel(saved.width / 2, saved.height / 2)))
    }

    @Test
    fun busyBorderShowsTheErrorAndOpensTheManualCutOut() {
        val path = photo(true)
        val activity = Robolectric.buildActivity(SettingBgdActivity::class.java, Intent().putExtra("imgPath", path)).setup().get()
        // The error comes after setup, so the test waits for a toast before reading it.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("NO_PLAIN_BACKGROUND", ShadowToast.getTextOfLatestToast())
        assertFalse(ProgressDialogUtil.isShowing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProcessActivity::class.java.name, next.component!!.className)
        // The manual cut-out screen gets the same path, but under the key filePath.
        assertEquals(path, next.getStringExtra("filePath"))

        // With no cut-out person, a colour or confirm changes nothing.
        activity.findViewById<View>(R.id.redIv).performClick()
        activity.findViewById<View>(R.id.confirmTv).performClick()
        // The earlier start was already taken off the queue, so null here means the clicks started
        // nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A progress dialog for another screen closes this one's, so dismiss leaves none showing.
        ProgressDialogUtil.showProgress(activity, "")
        ProgressDialogUtil.showProgress(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "")
        ProgressDialogUtil.dismiss()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun savedResultIsScannedAndShared() {
        val path = photo(false)
        val result = Robolectric.buildActivity(ResultActivity::class.java, Intent().putExtra("imgPath", path)).setup().get()
        result.findViewById<View>(R.id.saveTv).performClick()
        // The most recent broadcast must be the media scan for the saved file, whose file Uri
        // comes from the same path.
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(Uri.fromFile(File(path)), scan.data)
        val toShare = shadowOf(result).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, toShare.component!!.className)

        val share = Robolectric.buildActivity(ShareActivity::class.java, toShare).setup().get()
        share.findViewById<View>(R.id.shareIv).performClick()
        val chooser = shadowOf(share).nextStartedActivityForResult
        // The share button asks for result code 11, and the chooser carries the send intent in
        // EXTRA_INTENT.
        assertEquals(11, chooser.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        @Suppress("DEPRECATION")
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/*", send.action to send.type)
        @Suppress("DEPRECATION")
        assertEquals(Uri.fromFile(File(path)), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        share.findViewById<View>(R.id.backMainBtn).performClick()
        // The back button returns to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(share).nextStartedActivity.component!!.className)
    }
}
