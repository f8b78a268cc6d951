/*
 * Launches whatever activity the package's launch intent names, as a launcher would. It then
 * checks that each listed size entry and the custom-size button is showing and that App.mAppPath
 * exists as a directory. Finally it draws the window into target/start.png.
 */
package com.peltator.photo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Starts the app as a launcher would and saves its first screen as target/start.png. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherActivityStartsAndShowsTheSizeEntries() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent resolves the launcher activity declared in the manifest, and !! fails
        // the test if there is none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The class is loaded from the intent, so the launcher is not hardcoded here and is
        // checked only by the last assertion.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()

        val ids = listOf(R.id.small_one_layout, R.id.one_layout, R.id.big_one_layout, R.id.small_two_layout, R.id.two_layout,
            R.id.big_two_layout, R.id.three_layout, R.id.five_layout, R.id.visa_layout, R.id.certificate_layout, R.id.diyBtn)
        // isShown is false if the view or any of its ancestors is not visible.
        ids.forEach { assertTrue(activity.findViewById<View>(it).isShown) }
        assertTrue(File(App.mAppPath).isDirectory)

        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        File("target/start.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // This check comes last, so the screenshot is saved even when the launcher is another
        // activity.
        assertEquals(activity.javaClass.simpleName, "MainActivity")
    }
}
