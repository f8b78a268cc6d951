/*
 * Builds and launches a share chooser for one file: getBuilder gives a fresh Builder whose setters
 * each return it for chaining, and launch sends an ACTION_SEND intent that grants read access to
 * the uri.
 */
package com.peltator.photo.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object LocalShareHelper {

    fun getBuilder() = Builder()

    class Builder {
        private var uri: Uri? = null
        private var activity: Activity? = null
        private var requestCode = -1
        private var fileType = "*/*"

        fun addImageUri(uri: Uri) = apply { this.uri = uri }
        fun from(activity: Activity) = apply { this.activity = activity }
        fun to(requestCode: Int) = apply { this.requestCode = requestCode }
        fun setFileType(fileType: String) = apply { this.fileType = fileType }

        // Opens the system share sheet for the file, for result with the code given to to().
        fun launch() {
            val send = Intent(Intent.ACTION_SEND)
                .setType(fileType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // from() must be called before launch, or the !! throws; without to(), the code stays
            // -1 and no result comes back.
            activity!!.startActivityForResult(Intent.createChooser(send, null), requestCode)
        }
    }
}
