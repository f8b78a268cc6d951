// Stand-in for the accessors Gradle's kotlin-android-extensions plugin generates for activity_setting_bgd.
package kotlinx.android.synthetic.main.activity_setting_bgd

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.peltator.photo.R

/**
 * Each access calls findViewById; the plugin's own accessors cache views.
 */
val Activity.photoIv: ImageView get() = findViewById(R.id.photoIv)
val Activity.whiteIv: ImageView get() = findViewById(R.id.whiteIv)
val Activity.redIv: ImageView get() = findViewById(R.id.redIv)
val Activity.blueIv: ImageView get() = findViewById(R.id.blueIv)
val Activity.cancelTv: TextView get() = findViewById(R.id.cancelTv)
val Activity.confirmTv: TextView get() = findViewById(R.id.confirmTv)
