/*
 * Shows the finished image whose path arrives in the imgPath extra, and lets the user save and
 * share it. loadData stores the path and decodes the file into the view. A tap on save then asks
 * the media scanner to index that file and opens ShareActivity with the same path.
 */
package com.peltator.photo.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import java.io.File

@CreatePresenter(PresenterCustom::class)
class ResultActivity : MvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    lateinit var path: String
    lateinit var bitmap: Bitmap

    override fun getLayoutResId(): Int {
        return R.layout.activity_result
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // path must be set here before any click, because the save listener reads it.
        path = intent.getStringExtra("imgPath")
        val bitmap = BitmapFactory.decodeFile(path)
        findViewById<ImageView>(R.id.resultIv).setImageBitmap(bitmap)
    }

    override fun setUpView() {
        findViewById<TextView>(R.id.saveTv).setOnClickListener {
            // 发送广播，通知图库更新
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(File(path))
            sendBroadcast(intent)

            val intent2 = Intent(this@ResultActivity, ShareActivity::class.java)
            intent2.putExtra("imgPath", path)
            startActivity(intent2)
        }

        findViewById<ImageView>(R.id.resultBackIv).setOnClickListener {
            finish()
        }
    }

}
