/*
 * Drives the size pickers under Robolectric: it taps an entry on the main screen, a row in the
 * certificate list or the confirm button of the custom-size form, then checks which activity was
 * started and what size ended up in the shared photoWidth and photoHeight. Those two values are
 * global and are overwritten by every pick, so each assertion reads them straight after the click
 * it checks.
 */
package com.peltator.photo

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.ui.activity.CertificateActivity
import com.peltator.photo.ui.activity.DiySizeActivity
import com.peltator.photo.ui.activity.MainActivity
import com.peltator.photo.ui.activity.PhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SizeTest {

    @Test
    fun standardEntryOpensTheCameraWithItsSize() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.big_two_layout).performClick()
        assertEquals(PhotoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The pair compares both globals in one assertion against the size the big_two entry
        // stores.
        assertEquals(33 to 53, photoWidth to photoHeight)
        main.findViewById<View>(R.id.visa_layout).performClick()
        // The visa entry starts an activity with code 0, the value the next test passes to get the
        // list it checks as sizes[0].
        assertEquals(0, shadowOf(main).nextStartedActivity.getIntExtra("code", -1))
    }

    @Test
    fun visaAndCertificateListsSetTheirSizes() {
        // The same steps run for codes 0 and 1, and each row click overwrites the globals, so each
        // size is captured in the Triple before the next run.
        val sizes = listOf(0, 1).map { code ->
            val activity = Robolectric.buildActivity(CertificateActivity::class.java, Intent().putExtra("code", code)).setup().get()
            val list = activity.findViewById<ListView>(R.id.certificateLv)
            // The third row (index 2) is clicked, so the size checked belongs to that row, while
            // the text read below belongs to row 0.
            shadowOf(list).performItemClick(2)
            assertEquals(PhotoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            Triple(list.adapter.count, list.adapter.getItem(0).toString(), photoWidth to photoHeight)
        }
        assertEquals(Triple(3, "申根签证  35×45mm", 51 to 51), sizes[0])
        assertEquals(Triple(3, "驾驶证  22×32mm", 33 to 48), sizes[1])
    }

    @Test
    fun customSizeNeedsBothFields() {
        val activity = Robolectric.buildActivity(DiySizeActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.widthEt).setText("40")
        activity.findViewById<View>(R.id.diyConfirmBtn).performClick()
        // With the height still empty, the confirm button only shows this toast and starts
        // nothing.
        assertEquals("请输入宽和高", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<EditText>(R.id.heightEt).setText("60")
        activity.findViewById<View>(R.id.diyConfirmBtn).performClick()
        assertEquals(PhotoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The typed text goes straight into the shared size, with 40 as width and 60 as height.
        assertEquals(40 to 60, photoWidth to photoHeight)
    }
}
