// Stand-in for the ad SDK's ShapeImageView: a plain ImageView.
package com.adesk.adsdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class ShapeImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
