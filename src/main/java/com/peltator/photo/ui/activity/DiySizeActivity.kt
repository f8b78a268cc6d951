/*
 * Takes a width and height typed in millimetres, stores them in the shared photoWidth and
 * photoHeight, and then opens PhotoActivity. All of this happens in the confirm button's click
 * listener.
 */
package com.peltator.photo.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.ui.base.AbsMvpAppCompatActivity

/**
 * A size typed in millimetres; both fields must be filled before the camera opens.
 */
@CreatePresenter(PresenterCustom::class)
class DiySizeActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    override fun getLayoutResId(): Int {
        return R.layout.activity_diy_size
    }

    override fun loadData(savedInstanceState: Bundle?) {

    }

    override fun setUpView() {
        findViewById<Button>(R.id.diyConfirmBtn).setOnClickListener {
            val width = findViewById<EditText>(R.id.widthEt).text.toString()
            val height = findViewById<EditText>(R.id.heightEt).text.toString()
            // Only emptiness is checked here; the toast asks for both values, and the early return
            // leaves the stored size and the screen as they were.
            if (width.isEmpty() || height.isEmpty()) {
                Toast.makeText(this, "请输入宽和高", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both values are set before the camera screen is started, e.g. 30 and 40 give a 30×40
            // mm photo.
            photoWidth = width.toInt()
            photoHeight = height.toInt()
            startActivity(Intent(this, PhotoActivity::class.java))
        }
    }
}
