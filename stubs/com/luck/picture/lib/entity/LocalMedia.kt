// Stand-in for PictureSelector's picked file; this stand-in never crops.
package com.luck.picture.lib.entity

class LocalMedia(val path: String?) {
    val cutPath: String? = null
    val isCut = false
}
