// Stand-in for PictureSelector's constants.
package com.luck.picture.lib.config

object PictureConfig {
    const val SINGLE = 1
    const val CHOOSE_REQUEST = 188
}

object PictureMimeType {
    fun ofImage() = 1
}
