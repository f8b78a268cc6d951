/*
 * Lets the user place a segmented photo of a person on a white, red or blue background and save
 * the result. loadData reads the image path, starts the segmentation request and prepares one
 * reusable background bitmap; a successful callback stores the cut-out in bitmap and shows it on
 * white. Each color button calls setBgd, which stacks the cut-out over the recolored background in
 * photoIv. Confirm flattens whatever photoIv shows into a JPEG and opens ResultActivity with its
 * path, while a failed request sends the photo to ProcessActivity instead.
 */
package com.peltator.photo.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.Toast

import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.megvii.facepp.api.FacePPApi
import com.megvii.facepp.api.IFacePPCallBack
import com.megvii.facepp.api.bean.HumanSegmentResponse
import com.peltator.photo.App
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.utils.BitmapUtils
import com.peltator.photo.utils.DisplayUtil
import com.peltator.photo.utils.FileHelper
import com.peltator.photo.utils.ProgressDialogUtil

import kotlinx.android.synthetic.main.activity_setting_bgd.*

@CreatePresenter(PresenterCustom::class)
class SettingBgdActivity : MvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {
    override fun getLayoutResId(): Int = R.layout.activity_setting_bgd

    // Set only when segmentation succeeds. Until then setBgd and confirm do nothing.
    lateinit var bitmap: Bitmap

    lateinit var path: String

    // Background layer shared by every color change; setBgd repaints it in place rather than
    // allocating a new bitmap.
    lateinit var bgdBitmap: Bitmap

    override fun loadData(savedInstanceState: Bundle?) {
        path = intent.getStringExtra("imgPath")
        processPhoto(path)

        // Sized through mm2px from photoWidth and photoHeight; the layer drawable takes the larger
        // of this and the cut-out's size as its intrinsic size, which confirm uses for the output.
        bgdBitmap = Bitmap.createBitmap(DisplayUtil.mm2px(this, photoWidth).toInt(), DisplayUtil.mm2px(this, photoHeight).toInt(),
            Bitmap.Config.ARGB_8888)

    }

    // Draws the segmented person on top of a solid background of the given color
    fun setBgd(color: Int) {
        if (!::bitmap.isInitialized) return
        // eraseColor overwrites every pixel, so the previous color leaves no trace.
        bgdBitmap.eraseColor(color)
        // Layer 0 is the background and layer 1 the cut-out, so the color shows wherever the
        // cut-out is transparent.
        val changeDrawable = LayerDrawable(arrayOf<Drawable>(BitmapDrawable(bgdBitmap), BitmapDrawable(bitmap)))

        // Zero insets on both layers make them fill the same bounds.
        changeDrawable.setLayerInset(0, 0, 0, 0, 0)
        changeDrawable.setLayerInset(1, 0, 0, 0, 0)
        photoIv.setImageDrawable(changeDrawable)
    }

    override fun setUpView() {
        // Matches the white background that onSuccess applies first.
        whiteIv.isSelected = true

        // Each button selects itself and clears the other two, keeping exactly one highlighted.
        whiteIv.setOnClickListener {
            whiteIv.isSelected = true

            redIv.isSelected = false
            blueIv.isSelected = false
            setBgd(Color.WHITE)
        }
        redIv.setOnClickListener {
            redIv.isSelected = true

            blueIv.isSelected = false
            whiteIv.isSelected = false
            setBgd(ContextCompat.getColor(this, R.color.red_bgd))
        }

        blueIv.setOnClickListener {
            blueIv.isSelected = true

            redIv.isSelected = false
            whiteIv.isSelected = false
            setBgd(Color.parseColor("#438edb"))
        }

        cancelTv.setOnClickListener { finish() }
        confirmTv.setOnClickListener {
            if (!::bitmap.isInitialized) return@setOnClickListener
            // Flatten the layered drawable into a single bitmap and save it
            val drawable = photoIv.drawable
            // This local bitmap shadows the field, so the cut-out stays available if the user
            // comes back and picks another color.
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            // photoIv now shows the flattened copy; the next color tap rebuilds the layers from
            // the field.
            photoIv.setImageBitmap(bitmap)
            // The name is the current time in milliseconds, so each confirm writes a new file.
            val bgdPath = App.mAppPath + System.currentTimeMillis() + ".jpg"
            FileHelper.writeImageToPath(bitmap, bgdPath)
            startActivity(
                Intent(this, ResultActivity::class.java).putExtra("imgPath", bgdPath)
            )
        }
    }

    fun processPhoto(filePath: String) {
        // The dialog stays up until one of the two callbacks dismisses it.
        ProgressDialogUtil.showProgress(this, "图像处理中")
        val api = FacePPApi("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET")
        // Sends the raw file bytes with an empty parameter map; the result arrives through the
        // callback, not as a return value.
        api.segment(
            hashMapOf<String, String>(),
            BitmapUtils.File2byte(filePath),
            object : IFacePPCallBack<HumanSegmentResponse> {
                override fun onSuccess(humanSegmentResponse: HumanSegmentResponse) {
                    // Callbacks switch to the UI thread before touching views or the bitmap field
                    // that setBgd reads.
                    runOnUiThread {
                        // Converts the response's body_image into the segmented bitmap that setBgd
                        // layers over the background.
                        bitmap = BitmapUtils.stringtoBitmap(humanSegmentResponse.body_image)
                        ProgressDialogUtil.dismiss()
                        setBgd(Color.WHITE)
                    }
                }

                // On failure, bitmap stays unset: the dialog is closed, the error shown, and the
                // photo goes to the manual cut-out screen.
                override fun onFailed(error: String) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        Toast.makeText(this@SettingBgdActivity, error, Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this@SettingBgdActivity, ProcessActivity::class.java).putExtra("filePath", filePath))
                    }
                }
            }
        )
    }
}
