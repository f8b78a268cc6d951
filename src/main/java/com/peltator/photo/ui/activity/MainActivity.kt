/*
 * Serves as the entry screen that routes the user into a capture flow. Each of the eight preset
 * size rows writes a width and height pair into the shared photoWidth and photoHeight values
 * through setSize, then opens PhotoActivity. PhotoActivity reads those values to build its camera
 * and crop settings, so the write must come before startActivity. The visa and certificate rows
 * open CertificateActivity with a code extra of 0 or 1. The custom button opens DiySizeActivity
 * and leaves the shared size untouched.
 */
package com.peltator.photo.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.adesk.adsdk.JAdConf
import com.adesk.adsdk.JAdSDK
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom
import com.peltator.photo.bean.photoHeight
import com.peltator.photo.bean.photoWidth
import com.peltator.photo.ui.base.AbsMvpAppCompatActivity

@CreatePresenter(PresenterCustom::class)
class MainActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {


    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun loadData(savedInstanceState: Bundle?) {

    }

    override fun setUpView() {
        // One Intent is built once and reused by all eight size rows. It carries no extras,
        // because the size travels through the shared values instead.
        val photoIntent = Intent(this, PhotoActivity::class.java)

        //小一寸
        findViewById<LinearLayout>(R.id.small_one_layout).setOnClickListener {
            // Sets the pair before launching. For this row, PhotoActivity passes 22 and 32 through
            // DisplayUtil.mm2px for both the picture size and the crop ratio.
            setSize(22, 32)
            startActivity(photoIntent)
        }

        //一寸
        findViewById<LinearLayout>(R.id.one_layout).setOnClickListener {
            setSize(25, 35)
            startActivity(photoIntent)
        }

        //大一寸
        findViewById<LinearLayout>(R.id.big_one_layout).setOnClickListener {
            setSize(33, 48)
            startActivity(photoIntent)
        }

        //小二寸
        findViewById<LinearLayout>(R.id.small_two_layout).setOnClickListener {
            setSize(35, 45)
            startActivity(photoIntent)
        }

        //两寸
        findViewById<LinearLayout>(R.id.two_layout).setOnClickListener {
            setSize(35, 49)
            startActivity(photoIntent)
        }

        //大二寸
        findViewById<LinearLayout>(R.id.big_two_layout).setOnClickListener {
            setSize(33, 53)
            startActivity(photoIntent)
        }

        //三寸
        findViewById<LinearLayout>(R.id.three_layout).setOnClickListener {
            setSize(55, 84)
            startActivity(photoIntent)
        }

        //五寸
        findViewById<LinearLayout>(R.id.five_layout).setOnClickListener {
            setSize(89, 127)
            startActivity(photoIntent)
        }

        //签证
        findViewById<LinearLayout>(R.id.visa_layout).setOnClickListener {
            val intent = Intent(this, CertificateActivity::class.java)
            intent.putExtra("code", 0)
            startActivity(intent)
        }

        //证件照
        findViewById<LinearLayout>(R.id.certificate_layout).setOnClickListener {
            val intent = Intent(this, CertificateActivity::class.java)
            intent.putExtra("code", 1)
            startActivity(intent)
        }

        //自定义尺寸
        findViewById<Button>(R.id.diyBtn).setOnClickListener {
            val intent = Intent(this, DiySizeActivity::class.java)
            startActivity(intent)
        }

        // Registers a callback that runs after the ad configuration has loaded its server info.
        // The callback calls handleOnRate with this activity and a null second argument.
        JAdConf.get().setUpAfterLoadServerInfo {
            JAdSDK.get().appHandler().handleOnRate(this@MainActivity, null)
        }
    }


    /**
     * Stores the pair in shared top-level values rather than Intent extras, so the last call wins
     * for every later PhotoActivity launch.
     */
    fun setSize(width: Int, height: Int) {
        photoWidth = width
        photoHeight = height
    }

}
