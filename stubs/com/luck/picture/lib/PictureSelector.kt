// Stand-in for the PictureSelector gallery library: forResult opens the system image picker,
// obtainMultipleResult turns its answer into the picked file. The crop and grid settings are taken and not used.
package com.luck.picture.lib

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.provider.MediaStore
import com.luck.picture.lib.entity.LocalMedia

class PictureSelector private constructor(private val activity: Activity) {
    companion object {
        // Kept for obtainMultipleResult, which gets no context to resolve a content:// answer.
        private var resolver: ContentResolver? = null

        fun create(activity: Activity) = PictureSelector(activity).also { resolver = activity.applicationContext.contentResolver }

        fun obtainMultipleResult(data: Intent?): List<LocalMedia> {
            val uri = data?.data ?: return emptyList()
            if (uri.scheme != ContentResolver.SCHEME_CONTENT) return listOf(LocalMedia(uri.path))
            val cursor = resolver?.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            cursor?.use { if (it.moveToFirst()) return listOf(LocalMedia(it.getString(0))) }
            return emptyList()
        }
    }

    fun openGallery(mimeType: Int) = this
    fun scaleEnabled(enabled: Boolean) = this
    fun imageSpanCount(count: Int) = this
    fun selectionMode(mode: Int) = this
    fun previewImage(enabled: Boolean) = this
    fun isCamera(enabled: Boolean) = this
    fun enableCrop(enabled: Boolean) = this
    fun isDragFrame(enabled: Boolean) = this
    fun withAspectRatio(x: Int, y: Int) = this
    fun showCropGrid(enabled: Boolean) = this
    fun cropWH(width: Int, height: Int) = this
    fun isZoomAnim(enabled: Boolean) = this
    fun sizeMultiplier(multiplier: Float) = this
    fun isGif(enabled: Boolean) = this

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")
        activity.startActivityForResult(intent, requestCode)
    }
}
