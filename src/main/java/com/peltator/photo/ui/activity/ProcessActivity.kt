/*
 * Lets the user pick out a foreground by painting strokes over a photo, then saves the cut-out for
 * the next screen. The picture is compressed with Luban, decoded and optionally rotated. It
 * becomes a full-size OpenCV image plus several ARGB layers: the photo, a red mask that grows with
 * each cut, a layer for the current stroke and a magnifier. Each brush stroke that touches the
 * image runs grabCut on a worker thread over a copy scaled to at most 400 pixels a side; the
 * handler then merges the result into the mask on the main thread and records an undo step. Eraser
 * strokes clear the mask directly, preview and save both copy the photo through the mask, and the
 * saved PNG's path and size go to SettingBgdActivity.
 */
package com.peltator.photo.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.peltator.photo.App
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import com.peltator.photo.utils.CameraOrientationHelper
import com.peltator.photo.utils.DisplayUtil
import com.peltator.photo.utils.FileHelper
import com.peltator.photo.utils.ImageUndoManager
import com.peltator.photo.utils.IplImage2Bitmap
import com.peltator.photo.utils.LubanUtils
import com.peltator.photo.utils.bitmap2IplImage
import com.peltator.photo.utils.bitmap2IplImage2
import com.peltator.photo.utils.bitmap2IplImageRed
import com.peltator.photo.utils.mat2Bitmap
import com.peltator.photo.widget.PinchImageView
import com.peltator.photo.widget.PinchImageView.MathUtils
import com.xw.repo.BubbleSeekBar

import java.io.File

import org.bytedeco.javacpp.opencv_core
import org.bytedeco.javacpp.opencv_core.CMP_EQ
import org.bytedeco.javacpp.opencv_core.CvScalar
import org.bytedeco.javacpp.opencv_core.IplImage
import org.bytedeco.javacpp.opencv_core.Mat
import org.bytedeco.javacpp.opencv_core.MatVector
import org.bytedeco.javacpp.opencv_core.Rect
import org.bytedeco.javacpp.opencv_core.Scalar
import org.bytedeco.javacpp.opencv_core.bitwise_or
import org.bytedeco.javacpp.opencv_core.compare
import org.bytedeco.javacpp.opencv_core.cvAndS
import org.bytedeco.javacpp.opencv_core.cvCopy
import org.bytedeco.javacpp.opencv_core.cvSplit
import org.bytedeco.javacpp.opencv_core.cvXorS
import org.bytedeco.javacpp.opencv_core.cvZero
import org.bytedeco.javacpp.opencv_core.merge
import org.bytedeco.javacpp.opencv_imgproc.CV_BGR2BGRA
import org.bytedeco.javacpp.opencv_imgproc.GC_INIT_WITH_MASK
import org.bytedeco.javacpp.opencv_imgproc.MORPH_ELLIPSE
import org.bytedeco.javacpp.opencv_imgproc.cvCvtColor
import org.bytedeco.javacpp.opencv_imgproc.cvResize
import org.bytedeco.javacpp.opencv_imgproc.erode
import org.bytedeco.javacpp.opencv_imgproc.getStructuringElement
import org.bytedeco.javacpp.opencv_imgproc.grabCut

import top.zibin.luban.OnCompressListener

/**
 * Implements the PinchImageView drag callbacks, which drive painting, erasing and cutting.
 */
@CreatePresenter(PresenterCustom::class)
class ProcessActivity : MvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom, PinchImageView.DragChangedListener {

    override fun getLayoutResId(): Int = R.layout.activity_process
    /**
     * Image loading is started from setUpView through init instead, so this hook does nothing.
     */
    override fun loadData(savedInstanceState: Bundle?) {
    }

    /**
     * True while iv_touch shows the masked result; every drag callback does nothing while it is
     * set.
     */
    private var preview: Boolean = false//预览
    /**
     * In mode 2 the drag callbacks still run, but they draw nothing and never show the magnifier.
     */
    var touchMode = 0//0 = default  1 = 擦除  2 = scale
    /**
     * Reset by onDragStart and set once a stroke point maps inside the bitmap, so a stroke drawn
     * wholly outside the picture never starts a cut.
     */
    private var touchInRect: Boolean = false//判断手指是否移动到图片上
    /**
     * Created on the first move and shared by the brush and the eraser, so each mode sets its own
     * color and xfermode before drawing.
     */
    var paint: Paint? = null
    /**
     * Follows the seek bar for the label only; onDragMoved reads the stroke width from the seek
     * bar itself.
     */
    var brushSize: Int = 30
    /**
     * True from the start of cut until the handler has merged its result; while set it blocks
     * drags, undo and redo.
     */
    var cutting: Boolean = false
    /**
     * Set by the first cut and never cleared, so after any cut the save writes the masked image
     * instead of the plain photo.
     */
    var isCuted: Boolean = false

//遮照图层
    lateinit var maskLayerBmp: Bitmap
    //放大镜图层
    lateinit var magnifierLayer: Bitmap
    //涂鸦图层
    lateinit var touchLayer: Bitmap
    /**
     * Full-size bitmap that holds only the latest cut's mask; the handler draws it over
     * maskLayerBmp.
     */
    lateinit var newmaskLayerBmp: Bitmap
    /**
     * Allocated on the first cut by cloning the label mask, then reused as a compare output on
     * later cuts.
     */
    private var prFgdMask: Mat? = null
    private var fgdMask: Mat? = null
    lateinit var finalMask: Mat
    /**
     * Full-size copy of img made in initImages; cut shrinks it and resultBitmap converts it to
     * four channels.
     */
    private var srcImage: IplImage? = null
    /**
     * srcImage shrunk to newSize, built on the first cut and reused as grabCut's input for every
     * later cut.
     */
    var resizeSrcMat: Mat? = null

    var srcMat: Mat? = null
    private var redMask: Mat? = null
    private var zeroMat: Mat? = null
    private var resultMat: Mat? = null
    /**
     * Working size for grabCut, with the longer side capped at 400 pixels.
     */
    private var newSize: Size? = null
    /**
     * Decoded and possibly rotated photo; every layer bitmap and all drag coordinates use its
     * pixel size.
     */
    lateinit var img: Bitmap
    /**
     * Filled by the save worker thread and read by the handler's message 2.
     */
    var saveImage: Bitmap? = null

    /**
     * One-channel buffer at newSize, created on the first cut and overwritten with seed labels on
     * each one.
     */
    private var maskImage: IplImage? = null

    private val bgModel = Mat()
    private val fgModel = Mat()
    @SuppressLint("HandlerLeak")
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                1 -> {
                    val canvas = Canvas()
                    canvas.setBitmap(maskLayerBmp)
                    // The draw filter turns on anti-aliasing and bitmap filtering for this canvas.
                    canvas.drawFilter = PaintFlagsDrawFilter(
                            0, Paint.ANTI_ALIAS_FLAG
                                    or Paint.FILTER_BITMAP_FLAG
                    )
                    // With a null paint the draw uses source-over, which adds the new cut's red
                    // pixels to the existing mask and leaves it untouched under transparent ones,
                    // so each cut grows the mask rather than replacing it.
                    canvas.drawBitmap(newmaskLayerBmp, 0f, 0f, null)
                    findViewById<ImageView>(R.id.iv_mask).setImageBitmap(maskLayerBmp)

                    // The undo step is taken after the merge, so one step covers the whole cut.
                    ImageUndoManager.sharedManager().addStep(maskLayerBmp)
                    updateUndo()

                    // The seed stroke is cleared now that its cut is in the mask.
                    touchLayer.eraseColor(0)
                    findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(touchLayer)
                    // Clearing cutting only here, on the main thread, keeps drags, undo and redo
                    // blocked until the mask and the undo stack are both updated.
                    cutting = false
                    findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                }
                2 -> {
                    if (saveImage != null) {
                        // The file name is the current time in milliseconds, placed under
                        // App.mAppPath.
                        var imgPath = App.mAppPath + System.currentTimeMillis() + ".PNG"
                        // Before any cut, the untouched photo is saved instead.
                        if (isCuted) {
                            FileHelper.writeImageToPath(saveImage, imgPath)
                        } else {
                            FileHelper.writeImageToPath(img, imgPath)
                        }
                        // Both branches write an image of img's size, since resultBitmap builds
                        // its output at that size.
                        resultWidth = img.width
                        resultHeight = img.height
                        val intent2 = Intent(this@ProcessActivity, SettingBgdActivity::class.java)
                        intent2.putExtra("imgPath", imgPath)
                        intent2.putExtra("width", resultWidth)
                        intent2.putExtra("height", resultHeight)
                        startActivity(intent2)
                    }
                }


            }

            return true
        }
    })


    override fun setUpView() {
        init()
    }

    /**
     * cutting is set before the worker starts, so undo and redo are ignored for the whole cut.
     * Drags are ignored too, so a second stroke neither starts a cut on the same buffers nor
     * changes touchLayer while this one reads it.
     */
    private fun cut() {
        // Message 1 hides the progress bar again.
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        cutting = true
        object : Thread() {
            override fun run() {
                isCuted = true
                // newSize is fixed in initImages, so the cached buffer keeps fitting on later
                // cuts.
                if (maskImage == null) {
                    maskImage = IplImage.create(newSize!!.mWidth, newSize!!.mHeight, opencv_core.IPL_DEPTH_8U, 1)//缓存mask Mat
                }
                val red = bitmap2IplImage2(touchLayer, newSize)//红色区域
                cvSplit(red, maskImage, null, null, null)//从红色区域中提取阿尔法通道
                // These two steps turn a channel value into a grabCut label. An unpainted 0 gives
                // 0&3=0 and then 0^2=2, probable background. A fully painted 255 gives 255&3=3 and
                // then 3^2=1, foreground. For edge values whose low two bits are 1, 2 or 3, the
                // result is 3, 0 or 1.
                cvAndS(maskImage, CvScalar(3.0), maskImage)//r&3
                cvXorS(maskImage, CvScalar(2.0), maskImage)//r^2
                //step two process
                if (srcMat == null) {
                    srcMat = Mat(srcImage!!.asCvMat())//缓存原始mat
                }
                if (resizeSrcMat == null) {
                    //缓存的原始缩法后mat
                    val resizeIpl = IplImage.create(newSize!!.mWidth, newSize!!.mHeight, opencv_core.IPL_DEPTH_8U, 3)
                    // cvResize scales to the destination's size, so this is where the full image
                    // is shrunk to newSize.
                    cvResize(srcImage, resizeIpl)
                    resizeSrcMat = Mat(resizeIpl.asCvMat())
                }

                // step three process
                val newMask = Mat(maskImage!!.asCvMat())
                val rect = Rect()
                // With GC_INIT_WITH_MASK the empty rect is not used. newMask holds the seed labels
                // on input and the result labels on output, over 3 iterations. bgModel and fgModel
                // are fields passed to every call.
                grabCut(resizeSrcMat, newMask, rect, bgModel, fgModel, 3, GC_INIT_WITH_MASK) //GC_INIT_WITH_MASK = 1
                // grabCut mask labels: 0 background, 1 foreground, 2 probable background, 3 probable foreground
                //保留白色部分ARGB(255,255,255,255)
                val prFgdMat = Mat(1, 1, opencv_core.CV_8UC1, Scalar(3.0))
                val fgdMat = Mat(1, 1, opencv_core.CV_8UC1, Scalar(1.0))
                // Only prFgdMask is checked, because all three Mats are created together.
                if (prFgdMask == null) {
                    prFgdMask = newMask.clone()
                    fgdMask = newMask.clone()
                    finalMask = newMask.clone()
                }
                // compare writes 255 where the label matches and 0 elsewhere. prFgdMask gets the
                // label-3 pixels and fgdMask the label-1 pixels, so finalMask is 255 wherever
                // grabCut kept label 1 or 3.
                compare(newMask, prFgdMat, prFgdMask, CMP_EQ)
                compare(newMask, fgdMat, fgdMask, CMP_EQ)
                bitwise_or(fgdMask, prFgdMask, finalMask)

                //白色变成透明色 // 透明色变成红色
                if (redMask == null) {
                    redMask = Mat(maskImage!!.height(), maskImage!!.width(), opencv_core.CV_8UC4, Scalar(255.0, 0.0, 0.0, 255.0))
                }
                if (zeroMat == null) {
                    zeroMat = Mat(maskImage!!.height(), maskImage!!.width(), opencv_core.CV_8UC1, Scalar(0.0))
                }
                // Created once at newSize; merge overwrites all of it on each cut.
                if (resultMat == null) {
                    resultMat = Mat(maskImage!!.height(), maskImage!!.width(), opencv_core.CV_8UC4, Scalar(255.0, 255.0, 255.0, 0.0))
                }

                //合并
                merge(
                        MatVector(finalMask, zeroMat!!, zeroMat!!, finalMask),
                        resultMat)
                // The merge fills resultMat with the channels finalMask, 0, 0, finalMask. Kept
                // pixels become (255, 0, 0, 255) and all others (0, 0, 0, 0), and mat2Bitmap
                // writes them into newmaskLayerBmp.
                mat2Bitmap(resultMat!!, newmaskLayerBmp)

                // Only the per-cut buffers are released; the cached Mats stay for the next cut.
                red.release()
                newMask.release()

                // Completion goes through the handler so that every view and mask-layer update
                // happens on the main thread.
                handler.sendEmptyMessage(1)
            }
        }.start()

    }

    //保存下一步图片
    private fun onClickNext() {
        // resultBitmap runs off the main thread here; message 2 then writes the file and opens the
        // next screen.
        object : Thread() {
            override fun run() {
                saveImage = resultBitmap(true)
                handler.sendEmptyMessage(2)
            }
        }.start()
    }

    /**
     * Returns a full-size four-channel copy of the photo that holds only the pixels under
     * maskLayerBmp's red; the rest stay zero and so are transparent. Preview calls it with isFinal
     * false on the main thread, and the save calls it with true on a worker thread.
     */
    fun resultBitmap(isFinal: Boolean): Bitmap {
        val img2 = IplImage.create(img.width, img.height, opencv_core.IPL_DEPTH_8U, 4)
        val src = IplImage.create(img.width, img.height, opencv_core.IPL_DEPTH_8U, 4)
        // srcImage has three channels; the conversion adds a fourth so src matches img2 for the
        // masked copy.
        cvCvtColor(srcImage, src, CV_BGR2BGRA)
        img2.alphaChannel(1)
        // IplImage.create leaves the pixels uninitialised; cvCopy below fills only the masked ones.
        cvZero(img2)
        // The red layer becomes the copy mask, so only pixels that cuts marked and the eraser left
        // are copied.
        val red = bitmap2IplImageRed(maskLayerBmp)//红色区域
        val redmat = Mat(red.asCvMat())
        // 腐蚀
        if (isFinal)
            erode(redmat, redmat, getStructuringElement(MORPH_ELLIPSE, opencv_core.Size(3, 3)))
        cvCopy(src, img2, red)
        val copymat = Mat(img2.asCvMat())
        val iplImage = opencv_core.IplImage(copymat)
        val resultBmp = IplImage2Bitmap(iplImage)
        // All three IplImages created here are freed before returning; the caller gets the bitmap
        // built by IplImage2Bitmap.
        img2.release()
        red.release()
        src.release()
        return resultBmp
    }

    //进行下一步
    fun onClickRedo() {
        // Ignored while a cut is running, because the handler has not yet added that cut's step.
        if (!cutting) {
            val redoImage = ImageUndoManager.sharedManager().redo()
            // The mask is cleared first because drawBitmap with a null paint blends over the old
            // pixels; without it the restored step would merge with the current mask instead of
            // replacing it.
            maskLayerBmp.eraseColor(0)
            var canvas = Canvas()
            canvas.setBitmap(maskLayerBmp)
            canvas.drawBitmap(redoImage, 0f, 0f, null)
            findViewById<ImageView>(R.id.iv_mask).setImageBitmap(maskLayerBmp)
            updateUndo()
        }
    }

    //进行上一步
    fun onClickUndo() {
        if (!cutting) {
            val undoImage = ImageUndoManager.sharedManager().undo()
            maskLayerBmp.eraseColor(0)
            var canvas = Canvas()
            canvas.setBitmap(maskLayerBmp)
            canvas.drawBitmap(undoImage, 0f, 0f, null)
            findViewById<ImageView>(R.id.iv_mask).setImageBitmap(maskLayerBmp)
            updateUndo()
        }
    }

    /**
     * Draws the area around a screen point into the magnifier. A 100 by 100 screen-pixel square
     * centred on the point is mapped back to bitmap coordinates with the inverse of iv_touch's
     * image matrix. The photo, mask and stroke layers inside that square are then drawn into
     * magnifierLayer through matrixDraw, which is computed from the square and the magnifier
     * view's size.
     */
    fun showMagnifier(touchX: Float, touchY: Float) {

        val matrixTouch = Matrix()
        val inverseMatrix = Matrix()

        findViewById<PinchImageView>(R.id.iv_touch).getCurrentImageMatrix(matrixTouch)
        matrixTouch.invert(inverseMatrix)
        // At a zoom of 2 with no pan, a touch at (300, 500) gives the screen square (250, 450,
        // 350, 550). After the inverse map this becomes the bitmap square (125, 225, 175, 275), 50
        // bitmap pixels across.
        var touchingRect = RectF(touchX - 50, touchY - 50, touchX + 50, touchY + 50)
        inverseMatrix.mapRect(touchingRect)

        MathUtils.calculateRectTranslateMatrix(
                RectF(0f, 0f,
                        img.width.toFloat(),
                        img.height.toFloat()), touchingRect, matrixTouch)

        val matrixDraw = Matrix()
        MathUtils.calculateRectTranslateMatrix(
                touchingRect,
                RectF(0f, 0f,
                        findViewById<ImageView>(R.id.iv_magnifier).width.toFloat(),
                        findViewById<ImageView>(R.id.iv_magnifier).height.toFloat()),
                matrixDraw)
        matrixTouch.postConcat(matrixDraw)

        val canvas = Canvas()
        canvas.setBitmap(magnifierLayer)
        canvas.drawBitmap(img, matrixDraw, null)

        val paint2 = Paint()
        // The mask and stroke layers are drawn at about half alpha over the photo so that both
        // stay visible.
        paint2.alpha = 128
        canvas.drawBitmap(maskLayerBmp, matrixDraw, paint2)
        canvas.drawBitmap(touchLayer, matrixDraw, paint2)

        findViewById<ImageView>(R.id.iv_magnifier).setImageBitmap(magnifierLayer)

    }

    /**
     * Must run after img is set. It sizes every layer to img, restarts the undo history with a
     * blank mask as its first step, fixes newSize and converts a copy of img for OpenCV.
     */
    fun initImages() {
        val currentTimeMillis = System.currentTimeMillis()
        imgWidth = img.width
        imgHeight = img.height

        maskLayerBmp = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
        maskLayerBmp.eraseColor(0)

        // The blank mask is the first undo step, so undo can return to an empty selection.
        ImageUndoManager.sharedManager().clear()
        ImageUndoManager.sharedManager().addStep(maskLayerBmp)
        updateUndo()

        newmaskLayerBmp = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
        newmaskLayerBmp.eraseColor(0)

        // The magnifier is always 100 dp square, whatever the image size.
        magnifierLayer = Bitmap.createBitmap(DisplayUtil.dip2px(this, 100f),
                DisplayUtil.dip2px(this, 100f),
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas()

        touchLayer = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
        maskLayerBmp.eraseColor(0)

//计算缩放比例
        if (img.height > 400 || img.width > 400) {
            if (img.width > img.height) {
                newSize = Size(400, img.height * 400 / img.width)
            } else {
                newSize = Size(img.width * 400 / img.height, 400)
            }
        } else {
            newSize = Size(imgWidth, imgHeight)
        }

        // imgCopy is a full-size copy, so srcImage keeps img's dimensions; cut shrinks it to
        // newSize separately.
        val imgCopy = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(imgCopy)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        canvas.drawBitmap(img, 0f, 0f, paint)
        canvas.setBitmap(null)
        srcImage = bitmap2IplImage(imgCopy)
        val currentTimeMillis1 = System.currentTimeMillis()
        // The drag listener is registered only after every layer exists, so callbacks from this
        // registration find img and the layers initialised.
        findViewById<PinchImageView>(R.id.iv_touch).setDragListener(this)
        // Logs how long the setup took, in milliseconds.
        Log.i("time", "${currentTimeMillis1 - currentTimeMillis}")
    }

    var imgWidth: Int = 0
    var imgHeight: Int = 0
    private var filePath: String? = null
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun init() {
        filePath = intent.getStringExtra("filePath")
        //回退
        findViewById<ImageButton>(R.id.btn_undo).setOnClickListener {
            onClickUndo()
        }
        //撤销撤销
        findViewById<ImageButton>(R.id.btn_redo).setOnClickListener {
            onClickRedo()
        }

        findViewById<PinchImageView>(R.id.iv_touch).addOuterMatrixChangedListener(
                object : PinchImageView.OuterMatrixChangedListener {
                    // Copies iv_touch's current matrix to the photo and mask views, so the three
                    // stacked layers stay aligned while zooming and panning.
                    override fun onOuterMatrixChanged(pinchImageView: PinchImageView) {
                        val matrixTouch = Matrix()
                        pinchImageView.getCurrentImageMatrix(matrixTouch)

                        findViewById<ImageView>(R.id.iv_img).scaleType = ImageView.ScaleType.MATRIX
                        findViewById<ImageView>(R.id.iv_img).imageMatrix = matrixTouch

                        findViewById<ImageView>(R.id.iv_mask).scaleType = ImageView.ScaleType.MATRIX
                        findViewById<ImageView>(R.id.iv_mask).imageMatrix = matrixTouch
                    }

                }
        )

        //下一步
        findViewById<Button>(R.id.save).setOnClickListener {
            onClickNext()
        }

        findViewById<Button>(R.id.btn_back).setOnClickListener {

            finish()

        }
        // The starting value of 30 matches brushSize's default.
        findViewById<BubbleSeekBar>(R.id.seekbar).setProgress(30f)
        findViewById<BubbleSeekBar>(R.id.seekbar).onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                brushSize = progress
                findViewById<TextView>(R.id.tv_brush_size).text = "$brushSize"
            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {

            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
            }
        }


        // Switches to erasing; unlike the brush and scale buttons, it leaves preview mode as it
        // is.
        findViewById<ImageView>(R.id.iv_erase).setOnClickListener {
            touchMode = 1
            findViewById<ImageView>(R.id.iv_brush).setImageResource(R.drawable.miaohui_nor)
            findViewById<ImageView>(R.id.iv_erase).setImageResource(R.drawable.clear_sel)
            findViewById<ImageView>(R.id.iv_scale).setImageResource(R.drawable.scale_nor)
            findViewById<TextView>(R.id.tv_brush).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_scale).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_erase).setTextColor(Color.parseColor("#2ce1ff"))
        }
        findViewById<ImageView>(R.id.iv_brush).setOnClickListener {

            // Leaving preview restores the stroke layer and shows the photo and mask views again.
            if (preview) {
                preview = false
                findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(touchLayer)
                findViewById<ImageView>(R.id.iv_mask).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
            }

            touchMode = 0
            findViewById<ImageView>(R.id.iv_brush).setImageResource(R.drawable.miaohui_sel)
            findViewById<ImageView>(R.id.iv_erase).setImageResource(R.drawable.clear_nor)
            findViewById<ImageView>(R.id.iv_scale).setImageResource(R.drawable.scale_nor)
            findViewById<TextView>(R.id.tv_brush).setTextColor(Color.parseColor("#2ce1ff"))
            findViewById<TextView>(R.id.tv_erase).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_scale).setTextColor(Color.WHITE)
        }


        findViewById<ImageView>(R.id.iv_scale).setOnClickListener {
            if (preview) {
                preview = false
                findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(touchLayer)
                findViewById<ImageView>(R.id.iv_mask).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
            }
            touchMode = 2
            findViewById<ImageView>(R.id.iv_brush).setImageResource(R.drawable.miaohui_nor)
            findViewById<ImageView>(R.id.iv_erase).setImageResource(R.drawable.clear_nor)
            findViewById<ImageView>(R.id.iv_scale).setImageResource(R.drawable.scale_sel)
            findViewById<TextView>(R.id.tv_brush).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_erase).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_scale).setTextColor(Color.parseColor("#2ce1ff"))
            findViewById<PinchImageView>(R.id.iv_touch).setOnDragListener(null)
        }

        //预览
        findViewById<ImageButton>(R.id.btn_preview).setOnClickListener {
            // Turning preview on builds an uneroded result on the main thread and hides the photo
            // and mask views behind it.
            preview = !preview
            if (preview) {
                val bitmap = resultBitmap(false)
                findViewById<PinchImageView>(R.id.iv_touch).setOnDragListener(null)
                findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(bitmap)
                findViewById<ImageView>(R.id.iv_mask).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_img).visibility = View.INVISIBLE
            } else {
                findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(touchLayer)
                findViewById<ImageView>(R.id.iv_mask).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
                // The scale label's highlight color is what marks scale mode here: the drag
                // listener is registered again only when scale is not selected.
                if (findViewById<TextView>(R.id.tv_scale).currentTextColor != Color.parseColor("#2ce1ff")) {

                    findViewById<PinchImageView>(R.id.iv_touch).setDragListener(this)
                }
            }
        }

        //进行图像压缩
        LubanUtils.compressBitmap(applicationContext, filePath, 1000, App.mAppPath, object : OnCompressListener {
            override fun onSuccess(file: File?) {
                // A file that fails to decode goes to onError, which shows a toast and closes the
                // activity.
                img = BitmapFactory.decodeFile(file!!.path) ?: return onError(null)
                // The rotate extra gives degrees; 0 or a missing extra skips rotation.
                if (intent.getIntExtra("rotate", 0) != 0) {
                    img = CameraOrientationHelper.rotateBitmapByDegree(img, intent.getIntExtra("rotate", 0))
                }
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                // initImages needs img, so it runs after decoding and rotation and before the
                // views get their bitmaps.
                initImages()
                findViewById<ImageView>(R.id.iv_img).setImageBitmap(img)
                findViewById<ImageView>(R.id.iv_mask).setImageBitmap(maskLayerBmp)
                findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(touchLayer)
            }

            override fun onStart() {
            }

            override fun onError(e: Throwable?) {
                Log.i(localClassName, "失败" + e?.printStackTrace())
                Toast.makeText(this@ProcessActivity, "图像加载失败", Toast.LENGTH_SHORT).show()
                finish()
            }
        })

    }


    /**
     * Mutable holder for the grabCut working size; the code uses this nested class, not
     * opencv_core.Size.
     */
    class Size(var mWidth: Int, var mHeight: Int)

    /**
     * Ends a stroke. In brush mode a stroke that reached the image starts cut. In erase mode the
     * mask already changed during the stroke, so the undo snapshot is taken here.
     */
    override fun onDragEnd() {
        if (cutting) return
        if (!preview) {
            if (touchMode == 0 && touchInRect) {
                cut()
            }
            if (touchMode == 0 || touchMode == 1) {
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.INVISIBLE
            }
            if (touchMode == 1) {
                //capture image for undo / redo
                ImageUndoManager.sharedManager().addStep(maskLayerBmp)
                updateUndo()
            }
        }
    }

    /**
     * A cancelled stroke discards its paint and never cuts; eraser marks already drawn on the mask
     * are not reverted here.
     */
    override fun onDragCancelled() {
        if (cutting) return
        if (!preview) {
            touchLayer.eraseColor(0)
            findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(touchLayer)
            if (touchMode == 0 || touchMode == 1) {
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.INVISIBLE
            }
        }
    }

    override fun onDragMoved(startX: Float, startY: Float, endX: Float, endY: Float) {
        if (cutting) return
        if (!preview) {
            val matrixTouch = Matrix()
            findViewById<PinchImageView>(R.id.iv_touch).getCurrentImageMatrix(matrixTouch)
            // Both ends are mapped to bitmap coordinates, so the line lands on the same photo
            // pixels at any zoom. The width is in bitmap pixels too: width 30 at zoom 2 looks 60
            // screen pixels wide.
            val start = MathUtils.inverseMatrixPoint(floatArrayOf(startX, startY), matrixTouch)
            val end = MathUtils.inverseMatrixPoint(floatArrayOf(endX, endY), matrixTouch)

            if (paint == null) {
                paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint!!.style = Paint.Style.STROKE
                paint!!.isAntiAlias = true
                paint!!.isFilterBitmap = true
                paint!!.strokeJoin = Paint.Join.ROUND
                paint!!.strokeCap = Paint.Cap.ROUND
            }
            paint?.strokeWidth =
                    findViewById<BubbleSeekBar>(R.id.seekbar).progressFloat
            val canvas = Canvas()
            if (touchMode == 0) {
                paint!!.color = Color.parseColor("#FF4000")
                // Clearing the xfermode removes the SRC mode an earlier erase stroke may have left
                // on the shared paint.
                paint!!.xfermode = null
                canvas.setBitmap(touchLayer)
                canvas.drawLine(start[0], start[1], end[0], end[1], paint!!)
                findViewById<PinchImageView>(R.id.iv_touch).setImageBitmap(touchLayer)
            } else if (touchMode == 1) {
                // SRC with a transparent color writes alpha 0 into the mask, where the default
                // source-over mode would draw nothing.
                paint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                paint!!.color = Color.TRANSPARENT
                canvas.setBitmap(maskLayerBmp)
                canvas.drawLine(start[0], start[1], end[0], end[1], paint!!)
                findViewById<ImageView>(R.id.iv_mask).setImageBitmap(maskLayerBmp)
            }

            // Only the end point is tested; once true, the flag stays set until the next
            // onDragStart.
            if (end[0] >= 0 && end[0] < img.width && end[1] >= 0 && end[1] < img.height) {
                touchInRect = true
            }

            // A point in the top-left quarter of the image puts the magnifier at the parent's
            // right, and any other point puts it at the left. For an 800 by 600 image, (100, 100)
            // goes right and (500, 100) goes left. The rules are checked first so the layout
            // params are reassigned only when the side changes.
            if (end[0] < img.width / 2 && end[1] < img.height / 2) {
                val layoutParams = findViewById<ImageView>(R.id.iv_magnifier).layoutParams as RelativeLayout.LayoutParams
                if (layoutParams.rules[RelativeLayout.ALIGN_PARENT_RIGHT] == 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                    findViewById<ImageView>(R.id.iv_magnifier)
                            .layoutParams = layoutParams
                }
            } else {
                val layoutParams = findViewById<ImageView>(R.id.iv_magnifier).layoutParams as RelativeLayout.LayoutParams
                if (layoutParams.rules[RelativeLayout.ALIGN_PARENT_LEFT] == 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                    findViewById<ImageView>(R.id.iv_magnifier)
                            .layoutParams = layoutParams
                }
            }

            if (touchMode == 0 || touchMode == 1) {
                showMagnifier(endX, endY)
            }
        }

    }

    /**
     * Each stroke starts on an empty stroke layer, so a cut sees only the newest stroke.
     */
    override fun onDragStart(x: Float, y: Float) {
        if (cutting) return
        if (!preview) {
            touchLayer.eraseColor(0)
            touchInRect = false
            if (touchMode == 0 || touchMode == 1) {
                val matrixTouch = Matrix()
                findViewById<PinchImageView>(R.id.iv_touch).getCurrentImageMatrix(matrixTouch)
                val start = MathUtils.inverseMatrixPoint(floatArrayOf(x, y), matrixTouch)

                if (start[0] < img.width / 2 && start[1] < img.height / 2) {
                    val layoutParams = findViewById<ImageView>(R.id.iv_magnifier).layoutParams as RelativeLayout.LayoutParams
                    if (layoutParams.rules[RelativeLayout.ALIGN_PARENT_RIGHT] == 0) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                        findViewById<ImageView>(R.id.iv_magnifier).layoutParams = layoutParams
                    }
                } else {
                    val layoutParams = findViewById<ImageView>(R.id.iv_magnifier).layoutParams as RelativeLayout.LayoutParams
                    if (layoutParams.rules[RelativeLayout.ALIGN_PARENT_LEFT] == 0) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                        findViewById<ImageView>(R.id.iv_magnifier).layoutParams = layoutParams
                    }
                }

                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.VISIBLE
                showMagnifier(x, y)
            }
        }

    }

    /**
     * Called after every change to the undo history so the two buttons match what the manager
     * allows.
     */
    fun updateUndo() {
        findViewById<ImageButton>(R.id.btn_undo).isEnabled = ImageUndoManager.sharedManager().canUndo()
        findViewById<ImageButton>(R.id.btn_redo).isEnabled = ImageUndoManager.sharedManager().canRedo()
    }

    /**
     * Set from img's size when saving and passed to SettingBgdActivity as the width and height
     * extras.
     */
    var resultWidth: Int = 0
    var resultHeight: Int = 0
}
