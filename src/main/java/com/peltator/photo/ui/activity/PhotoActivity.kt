/*
 * Drives photo capture and gallery import for the size chosen earlier, then hands the image to
 * SettingBgdActivity. setUpView builds a CameraHelper over the SurfaceView, sizes its picture and
 * preview from the shared photoWidth and photoHeight, and registers this activity as its callback.
 * A shutter tap calls takePic, the helper answers through onTakePic, and dealWithCameraData saves,
 * rotates and forwards the JPEG. A gallery pick goes through PictureSelector with a crop locked to
 * the same ratio and returns in onActivityResult. The isBack and isLightOn flags track the toggles
 * made on this screen, and onDestroy releases the camera.
 */
package com.peltator.photo.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.SurfaceView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.adesk.adsdk.ui.ShapeImageView
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.ui.base.AbsMvpAppCompatActivity
import com.peltator.photo.utils.BitmapUtils
import com.peltator.photo.utils.CameraHelper
import com.peltator.photo.utils.CameraOrientationHelper
import com.peltator.photo.utils.DisplayUtil
import com.peltator.photo.utils.getLatestPhoto
import com.peltator.photo.widget.FaceView
import java.io.File
import java.io.FileOutputStream

@CreatePresenter(PresenterCustom::class)
class PhotoActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom, CameraHelper.CallBack {

    /**
     * Flipped on each flash tap before the icon is chosen. It counts taps made here and is not
     * read back from the camera.
     */
    private var isLightOn = false
    private var lightOnDrawable: Drawable? = null
    private var lightOffDrawable: Drawable? = null

    lateinit var mCameraHelper: CameraHelper

    val FILE_PATH = "filePath"

    /**
     * Starts true and flips with each camera switch. dealWithCameraData uses it to pick 90 degrees
     * for the back camera or -90 for the front.
     */
    private var isBack = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_photo
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // getLatestPhoto returns a pair whose second item is used as a file path. When it returns
        // null, the thumbnail keeps its layout image.
        val lastPhotoInfo = getLatestPhoto(this)
        if (lastPhotoInfo != null) {
            val bitmap = BitmapFactory.decodeFile(lastPhotoInfo.second)
            findViewById<ShapeImageView>(R.id.choose_picture).setImageBitmap(bitmap)
        }

    }

    override fun onResume() {
        super.onResume()

    }

    override fun setUpView() {
        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView)
        mCameraHelper = CameraHelper(this, surfaceView)
        // Picture and preview both get the converted size. For the one-inch preset of 25 by 35,
        // the helper receives mm2px(25) by mm2px(35), each truncated to Int.
        mCameraHelper.picHeight = DisplayUtil.mm2px(this, photoHeight).toInt()
        mCameraHelper.picWidth = DisplayUtil.mm2px(this, photoWidth).toInt()

        mCameraHelper.previewWidth =mCameraHelper.picWidth
        mCameraHelper.previewHeight =mCameraHelper.picHeight
        mCameraHelper.addCallBack(this)

        lightOnDrawable = ContextCompat.getDrawable(this, R.drawable.light_on)
        lightOffDrawable = ContextCompat.getDrawable(this, R.drawable.light)

        //拍照
        findViewById<ImageView>(R.id.takeIv).setOnClickListener {
            startTakephoto()
        }

        //返回
        findViewById<ImageView>(R.id.photoBackIv).setOnClickListener {
            finish()
        }

        //选择图片
        findViewById<ShapeImageView>(R.id.choose_picture).setOnClickListener {
            choosePicture()
        }

        //闪光灯
        findViewById<ImageView>(R.id.lightIv).setOnClickListener {
            isLightOn = !isLightOn
            mCameraHelper.turnLight()
            if (isLightOn) {
                findViewById<ImageView>(R.id.lightIv).setImageDrawable(lightOffDrawable)
            } else {
                findViewById<ImageView>(R.id.lightIv).setImageDrawable(lightOnDrawable)
            }
        }

        //切换摄像头
        findViewById<ImageView>(R.id.switchIv).setOnClickListener {
            // isBack flips after exchangeCamera, so it stays in step with the camera only while
            // every switch goes through this button.
            mCameraHelper.exchangeCamera()
            isBack = !isBack
        }

        findViewById<TextView>(R.id.takeTipsTv).setOnClickListener {
            startActivity(Intent(this, TipsActivity::class.java))
        }

    }

    override fun onPreviewFrame(data: ByteArray?) {

    }

    override fun onTakePic(data: ByteArray?) {
        // Requires non-null bytes from the helper; the !! throws if it delivers null.
        dealWithCameraData(data!!)
    }

    override fun onFaceDetect(faces: ArrayList<RectF>) {
        findViewById<FaceView>(R.id.faceView).setFaces(faces)

    }

    fun choosePicture() {
        Log.i("choosestart", System.currentTimeMillis().toString())

        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .scaleEnabled(true)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(false)
                .enableCrop(true)
                .isDragFrame(false)
                .withAspectRatio(DisplayUtil.mm2px(this, photoWidth).toInt(), DisplayUtil.mm2px(this, photoHeight).toInt())
                .showCropGrid(true)
                .cropWH(DisplayUtil.mm2px(this, photoWidth).toInt(), DisplayUtil.mm2px(this, photoHeight).toInt())
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .isGif(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun startTakephoto() {
        mCameraHelper.takePic()
    }

    private fun dealWithCameraData(data: ByteArray) {
        // Shots go to peltator/photo under external storage. The directory is created on first use.
        val sdPath = Environment.getExternalStorageDirectory()
        val filePath = "${sdPath.path}/peltator/photo"
        val fileDir = File(filePath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // The millisecond timestamp names the file, so each shot gets its own JPEG instead of
        // overwriting an earlier one.
        val filePic = File(filePath, "${System.currentTimeMillis()}.jpg")
        filePic.createNewFile()
        try {
            val fos = FileOutputStream(filePic)
            try {
                fos.write(data)
            } finally {
                // Closing before decoding ensures all bytes are flushed to the file that
                // decodeFile reads next.
                fos.close()
            }
            val bitmap = BitmapFactory.decodeFile(filePic.path)
            // The saved JPEG is decoded, turned a quarter turn (90 for the back camera, -90 for
            // the front), and written back over the same path. SettingBgdActivity therefore
            // receives the rotated file.
            val newBitmap = CameraOrientationHelper.rotateBitmapByDegree(bitmap, if (isBack) 90 else - 90)
            BitmapUtils.saveBitmapFile(newBitmap, filePic.path)
            val intent = Intent(this, SettingBgdActivity::class.java)
            intent.putExtra("imgPath", filePic.path)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the camera held by the helper when this screen is destroyed.
        mCameraHelper.releaseCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful gallery result is handled. Because selectionMode is SINGLE, the first
        // item is the chosen image.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            val media = PictureSelector.obtainMultipleResult(data)[0]
            //图片选择结果回调
            val path = if (media.isCut) {
                //裁剪过
                media.cutPath
            } else {
                //未裁剪过
                media.path
            }
            val intent = Intent(this, SettingBgdActivity::class.java)
            intent.putExtra("imgPath", path)
            startActivity(intent)
        }
    }

}
