// Stand-in for the BubbleSeekBar library: a plain SeekBar whose own changes feed OnProgressChangedListener.
package com.xw.repo

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class BubbleSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {

    interface OnProgressChangedListener {
        fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)
        fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float)
        fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)
    }

    var onProgressChangedListener: OnProgressChangedListener? = null

    val progressFloat: Float get() = progress.toFloat()

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onProgressChangedListener?.onProgressChanged(this@BubbleSeekBar, progress, progressFloat, fromUser)
                // getProgressOnFinally fires here on every change, right after onProgressChanged,
                // while the library calls it only once the bar settles.
                onProgressChangedListener?.getProgressOnFinally(this@BubbleSeekBar, progress, progressFloat, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onProgressChangedListener?.getProgressOnActionUp(this@BubbleSeekBar, progress, progressFloat)
            }
        })
    }

    fun setProgress(progress: Float) = setProgress(progress.toInt())
}
