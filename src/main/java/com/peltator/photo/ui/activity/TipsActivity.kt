/*
 * Shows a numbered list of photo-taking tips, with key phrases drawn in the yellow text color, and
 * closes on the back button.
 */
package com.peltator.photo.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.peltator.photo.R
import com.peltator.photo.base.PresenterCustom
import com.peltator.photo.base.ViewCustom

import kotlinx.android.synthetic.main.activity_tips.*

class TipsActivity : MvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {
    override fun loadData(savedInstanceState: Bundle?) {
    }

    override fun setUpView() {
        // Each tip is followed by a blank line, and those newline characters are counted in the
        // span offsets below.
        val spStr = SpannableString(
            "1、使用后置摄像头拍摄效果更佳哦\n" +
                    "\n" +
                    "2、穿与背景颜色不同的衣服\n" +
                    "\n" +
                    "3、身体距离墙壁30~50cm\n" +
                    "\n" +
                    "4、露出耳朵和额头，不佩戴眼镜\n" +
                    "\n" +
                    "5、保持人物主体在画面正中间\n" +
                    "\n" +
                    "     上下左右四边留出足够距离"
        )
        val color = ContextCompat.getColor(this, R.color.color_text_yellow)
        // Offsets are fixed character indices into the text above with an exclusive end: 4 to 9
        // covers 后置摄像头 and 22 to 24 covers 背景. Editing any earlier character shifts every later
        // highlight, so all offsets must be recounted after a text change. The inclusive flags
        // only matter when text is inserted at a span edge.
        spStr.setSpan(ForegroundColorSpan(color), 4, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spStr.setSpan(ForegroundColorSpan(color), 22, 24, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spStr.setSpan(ForegroundColorSpan(color), 41, 49, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spStr.setSpan(ForegroundColorSpan(color), 52, 67, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spStr.setSpan(ForegroundColorSpan(color), 76, 82, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tipDetailTv.text = spStr

        tipsBackIv.setOnClickListener { finish() }
    }

    override fun getLayoutResId(): Int = R.layout.activity_tips
}
