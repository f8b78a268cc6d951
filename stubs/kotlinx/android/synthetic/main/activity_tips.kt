// Stand-in for the accessors Gradle's kotlin-android-extensions plugin generates for activity_tips.
package kotlinx.android.synthetic.main.activity_tips

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.peltator.photo.R

val Activity.tipDetailTv: TextView get() = findViewById(R.id.tipDetailTv)
val Activity.tipsBackIv: ImageView get() = findViewById(R.id.tipsBackIv)
