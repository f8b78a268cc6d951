/*
 * Opens the camera whose facing matches the current choice as soon as the SurfaceView's surface is
 * created, and releases it when the surface is destroyed. openCamera reads picWidth, picHeight,
 * previewWidth and previewHeight, so they take effect at the next open and should be set before
 * the surface appears. Preview frames, finished shots and face rectangles, mapped into view
 * coordinates, all go to the single CallBack set last. takePic, turnLight and exchangeCamera act
 * on whichever camera is open.
 */
package com.peltator.photo.utils

import android.app.Activity
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import kotlin.math.abs

/**
 * Runs the camera preview on surfaceView from the moment its surface exists, and hands frames, shots and
 * detected faces to the CallBack.
 */
@Suppress("DEPRECATION")
class CameraHelper(private val activity: Activity, private val surfaceView: SurfaceView) : Camera.PreviewCallback {

    interface CallBack {
        fun onPreviewFrame(data: ByteArray?)
        fun onTakePic(data: ByteArray?)
        fun onFaceDetect(faces: ArrayList<RectF>)
    }

    /**
     * Wanted sizes in pixels, in portrait terms with width across the view; nearestSize matches
     * them against the landscape sizes the camera supports.
     */
    var picWidth = 0
    var picHeight = 0
    var previewWidth = 0
    var previewHeight = 0

    private var mCamera: Camera? = null
    /**
     * Holds one listener; addCallBack replaces it rather than adding another.
     */
    private var mCallBack: CallBack? = null
    private var facing = Camera.CameraInfo.CAMERA_FACING_BACK
    /**
     * Fixed quarter turn for a portrait display; transform rotates face rectangles by the same
     * value.
     */
    private val displayOrientation = 90

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) = openCamera()

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) = releaseCamera()
        })
    }

    fun addCallBack(callBack: CallBack) {
        mCallBack = callBack
    }

    fun takePic() {
        // The preview stops after a shot, so it is restarted before the JPEG bytes go to the
        // callback.
        mCamera?.takePicture(null, null) { data, camera ->
            camera.startPreview()
            mCallBack?.onTakePic(data)
        }
    }

    // Switches the flash between torch and off.
    fun turnLight() {
        val camera = mCamera ?: return
        val parameters = camera.parameters
        // Any mode other than torch, null included, becomes torch.
        parameters.flashMode = if (parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH)
            Camera.Parameters.FLASH_MODE_OFF else Camera.Parameters.FLASH_MODE_TORCH
        camera.parameters = parameters
    }

    fun exchangeCamera() {
        // The camera must be released first, because openCamera returns at once while mCamera is
        // set.
        releaseCamera()
        facing = if (facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        openCamera()
    }

    fun releaseCamera() {
        mCamera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // Null marks the camera closed, which lets openCamera open again and turns takePic and
        // turnLight into no-ops.
        mCamera = null
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        mCallBack?.onPreviewFrame(data)
    }

    private fun openCamera() {
        // A second surfaceCreated while a camera is held opens nothing new.
        if (mCamera != null) return
        val info = Camera.CameraInfo()
        // The first id whose facing matches, e.g. 1 for the front camera when 0 is back and 1 is
        // front; with no match nothing opens and mCamera stays null.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == facing
        } ?: return
        val camera = Camera.open(id)
        mCamera = camera
        val parameters = camera.parameters
        // Camera sizes are landscape; with the display turned 90° their width runs along the view's height.
        nearestSize(parameters.supportedPictureSizes, picWidth, picHeight)?.let { parameters.setPictureSize(it.width, it.height) }
        nearestSize(parameters.supportedPreviewSizes, previewWidth, previewHeight)?.let { parameters.setPreviewSize(it.width, it.height) }
        camera.parameters = parameters
        camera.setDisplayOrientation(displayOrientation)
        camera.setPreviewDisplay(surfaceView.holder)
        camera.setPreviewCallback(this)
        camera.startPreview()
        camera.setFaceDetectionListener { faces, _ -> mCallBack?.onFaceDetect(transform(faces)) }
        // The listener is set in every case, but detection starts only when the camera reports it
        // can find at least one face.
        if (parameters.maxNumDetectedFaces > 0) camera.startFaceDetection()
    }

    /**
     * Scores sizes crosswise, camera width against wanted height; wanting 413×531 px, a 640×480
     * size scores |640−531| + |480−413| = 176. Null for a null or empty list.
     */
    private fun nearestSize(sizes: List<Camera.Size>?, width: Int, height: Int) =
        sizes?.minByOrNull { abs(it.width - height) + abs(it.height - width) }

    // Maps faces from the camera's -1000..1000 space into the view, mirrored for the front camera.
    private fun transform(faces: Array<Camera.Face>): ArrayList<RectF> {
        val matrix = Matrix()
        // Mirror, rotate, scale 2000 units to the view, then move the origin to the centre; on a
        // 1000×2000 view the back camera's (1000,0) becomes (0,1000), then (0,1000), then
        // (500,2000).
        matrix.setScale(if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) -1f else 1f, 1f)
        matrix.postRotate(displayOrientation.toFloat())
        matrix.postScale(surfaceView.width / 2000f, surfaceView.height / 2000f)
        matrix.postTranslate(surfaceView.width / 2f, surfaceView.height / 2f)
        return faces.mapTo(ArrayList()) { face -> RectF(face.rect).also { matrix.mapRect(it) } }
    }
}
