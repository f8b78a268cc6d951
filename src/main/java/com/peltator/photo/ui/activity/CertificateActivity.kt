/*
 * Shows one of two fixed lists of named photo sizes in millimetres, picked by the "code" extra. On
 * a tap it writes that size into the shared photoWidth and photoHeight and then starts
 * PhotoActivity, so the camera screen opens with that size. The list is built, shown and wired in
 * setUpView; loadData does nothing.
 */
package com.peltator.photo.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.ui.base.AbsMvpAppCompatActivity

/**
 * Lists the visa sizes (extra "code" 0) or the certificate sizes (1); a click takes that size to the camera.
 */
@CreatePresenter(PresenterCustom::class)
class CertificateActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    /**
     * The ArrayAdapter shows each row through toString, so a 35×45 entry reads as its name, two
     * spaces, then 35×45mm.
     */
    class Size(val name: String, val width: Int, val height: Int) {
        override fun toString() = "$name  ${width}×${height}mm"
    }

    private val visaSizes = listOf(Size("申根签证", 35, 45), Size("日本签证", 45, 45), Size("美国签证", 51, 51))

    private val certificateSizes = listOf(Size("驾驶证", 22, 32), Size("身份证", 26, 32), Size("护照", 33, 48))

    override fun getLayoutResId(): Int {
        return R.layout.activity_certificate
    }

    override fun loadData(savedInstanceState: Bundle?) {

    }

    override fun setUpView() {
        // A missing extra reads as 0 and gives the visa list; any other value gives the
        // certificate list.
        val sizes = if (intent.getIntExtra("code", 0) == 0) visaSizes else certificateSizes
        val listView = findViewById<ListView>(R.id.certificateLv)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, sizes)
        // position indexes sizes directly because the adapter was built from that same list.
        listView.setOnItemClickListener { _, _, position, _ ->
            photoWidth = sizes[position].width
            photoHeight = sizes[position].height
            startActivity(Intent(this, PhotoActivity::class.java))
        }
    }
}
