/*
 * Shows the finished image named by the imgPath extra and lets the user share it, go back, or
 * return to the main screen. setUpView does all the work, decoding the file into resultShareIv and
 * wiring the three buttons, while loadData is left empty.
 */
package com.peltator.photo.ui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import com.peltator.photo.utils.LocalShareHelper

import kotlinx.android.synthetic.main.activity_share.*

import java.io.File

@CreatePresenter(PresenterCustom::class)
class ShareActivity : MvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {
    override fun loadData(savedInstanceState: Bundle?) {
    }

    override fun setUpView() {
        val path = intent.getStringExtra("imgPath")
        // decodeFile returns null for a file it cannot read, which leaves the view empty.
        resultShareIv.setImageBitmap(BitmapFactory.decodeFile(path))
        shareBackIv.setOnClickListener { finish() }
        backMainBtn.setOnClickListener {
            // MainActivity is started before finish, so this screen is also removed from the back
            // stack.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }


        shareIv.setOnClickListener {
            val uri = Uri.fromFile(File(path))

            LocalShareHelper.getBuilder().addImageUri(uri)
                    .from(this)
                    .to(11)
                    .setFileType("image/*")
                    .launch()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_share

}
