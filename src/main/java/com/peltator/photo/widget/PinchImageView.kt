/*
 * Draws its drawable through two matrices: a fit-centre matrix recomputed from the drawable and
 * view sizes on each call, followed by an outer matrix that only two-finger moves change. One
 * finger never moves the image; its down, moves, up and cancel are reported to the single
 * DragChangedListener, and a second finger cancels that drag. Each pinch step pans and scales the
 * outer matrix, notifies every OuterMatrixChangedListener, then redraws. Listeners can read the
 * combined matrix through getCurrentImageMatrix and apply it to other views.
 */
package com.peltator.photo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import kotlin.math.hypot
import kotlin.math.min

/**
 * Shows its image fitted to the centre, times an outer matrix. One finger drags go to the
 * DragChangedListener; two fingers zoom and pan the outer matrix.
 */
class PinchImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    interface DragChangedListener {
        fun onDragStart(x: Float, y: Float)
        fun onDragMoved(startX: Float, startY: Float, endX: Float, endY: Float)
        fun onDragEnd()
        fun onDragCancelled()
    }

    interface OuterMatrixChangedListener {
        fun onOuterMatrixChanged(pinchImageView: PinchImageView)
    }

    /**
     * Starts as the identity, so before any pinch the image is simply fitted to the centre;
     * nothing here resets it.
     */
    private val outerMatrix = Matrix()
    private var dragListener: DragChangedListener? = null
    private val outerMatrixChangedListeners = ArrayList<OuterMatrixChangedListener>()
    /**
     * NONE, DRAG or PINCH; decides whether a move is reported as a drag or applied as a pinch.
     */
    private var pinchMode = NONE
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Finger spacing and midpoint from the previous pinch step; each step scales by the ratio of
     * spacings, e.g. 40 px then 80 px gives 2.
     */
    private var lastDistance = 0f
    private val lastMid = PointF()

    init {
        // MATRIX keeps ImageView from fitting the image itself; onDraw applies the transform.
        scaleType = ScaleType.MATRIX
    }

    fun setDragListener(listener: DragChangedListener?) {
        dragListener = listener
    }

    fun addOuterMatrixChangedListener(listener: OuterMatrixChangedListener) {
        outerMatrixChangedListeners.add(listener)
    }

    // The fit-centre matrix of the image in this view, followed by the outer matrix.
    fun getCurrentImageMatrix(matrix: Matrix): Matrix {
        // The passed matrix is overwritten, so a caller can reuse one; with no drawable it is
        // returned as the identity.
        matrix.reset()
        val drawable = drawable ?: return matrix
        MathUtils.calculateRectTranslateMatrix(
            RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), matrix)
        matrix.postConcat(outerMatrix)
        return matrix
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable ?: return
        canvas.save()
        // super.onDraw is not called, so the drawable is drawn once, through the combined matrix.
        canvas.concat(getCurrentImageMatrix(Matrix()))
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pinchMode = DRAG
                lastX = event.x
                lastY = event.y
                dragListener?.onDragStart(event.x, event.y)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A drag in progress is cancelled, not ended, when a second finger lands.
                if (pinchMode == DRAG) dragListener?.onDragCancelled()
                pinchMode = PINCH
                lastDistance = distance(event)
                mid(event, lastMid)
            }
            // Each move reports just the step since the previous event, not the whole path from
            // the down point.
            MotionEvent.ACTION_MOVE -> if (pinchMode == DRAG) {
                dragListener?.onDragMoved(lastX, lastY, event.x, event.y)
                lastX = event.x
                lastY = event.y
            } else if (pinchMode == PINCH && event.pointerCount > 1) {
                val mid = mid(event, PointF())
                val distance = distance(event)
                val scale = distance / lastDistance
                // Pan by how far the midpoint moved, then scale about the new midpoint, so the
                // spot between the fingers stays under them.
                outerMatrix.postTranslate(mid.x - lastMid.x, mid.y - lastMid.y)
                outerMatrix.postScale(scale, scale, mid.x, mid.y)
                lastDistance = distance
                lastMid.set(mid)
                // Listeners run before the redraw is scheduled, each receiving this view.
                outerMatrixChangedListeners.forEach { it.onOuterMatrixChanged(this) }
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (pinchMode == DRAG) dragListener?.onDragEnd()
                // After a pinch, lifting the last finger clears the mode without any drag
                // callback.
                pinchMode = NONE
            }
            MotionEvent.ACTION_CANCEL -> {
                if (pinchMode == DRAG) dragListener?.onDragCancelled()
                pinchMode = NONE
            }
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true
    }

    private fun distance(event: MotionEvent) = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    private fun mid(event: MotionEvent, point: PointF) =
        point.apply { set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2) }

    object MathUtils {

        // Fits the from rect, aspect kept, into the centre of the to rect.
        fun calculateRectTranslateMatrix(from: RectF, to: RectF, result: Matrix) {
            result.reset()
            // A zero-width or zero-height source leaves the identity instead of an infinite scale.
            if (from.width() == 0f || from.height() == 0f) return
            // The smaller ratio keeps the whole rect inside; fitting 400×500 into 320×480 takes
            // min(0.8, 0.96) = 0.8, giving 320×400 placed 40 px down.
            val scale = min(to.width() / from.width(), to.height() / from.height())
            result.postTranslate(-from.left, -from.top)
            result.postScale(scale, scale)
            result.postTranslate(to.centerX() - from.width() * scale / 2, to.centerY() - from.height() * scale / 2)
        }

        // The point that matrix maps onto the given point.
        fun inverseMatrixPoint(point: FloatArray, matrix: Matrix): FloatArray {
            val inverse = Matrix()
            matrix.invert(inverse)
            // Works on a copy, so the caller's array is left unchanged.
            val result = point.copyOf()
            inverse.mapPoints(result)
            return result
        }
    }

    companion object {
        private const val NONE = 0
        private const val DRAG = 1
        private const val PINCH = 2
    }
}
