// Stand-in for the accessors Gradle's kotlin-android-extensions plugin generates for activity_share.
package kotlinx.android.synthetic.main.activity_share

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.peltator.photo.R

/**
 * Uncached lookup here; the plugin's accessors cache views.
 */
val Activity.resultShareIv: ImageView get() = findViewById(R.id.resultShareIv)
val Activity.shareBackIv: ImageView get() = findViewById(R.id.shareBackIv)
val Activity.shareIv: ImageView get() = findViewById(R.id.shareIv)
val Activity.backMainBtn: Button get() = findViewById(R.id.backMainBtn)
