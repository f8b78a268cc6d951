/*
 * Keeps the latest list of face rectangles, already in view coordinates, and strokes each one as a
 * thin cyan outline every time the view draws.
 */
package com.peltator.photo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Draws a rectangle around each face the camera detects.
 */
class FaceView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var faces = ArrayList<RectF>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.parseColor("#2ce1ff")
    }

    fun setFaces(faces: ArrayList<RectF>) {
        // The list is kept as passed, not copied; invalidate schedules the redraw that shows it.
        this.faces = faces
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        faces.forEach { canvas.drawRect(it, paint) }
    }
}
