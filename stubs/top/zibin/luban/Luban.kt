// Stand-in for the Luban image compressor: a file no bigger than ignoreBy KB comes back as it is, a larger
// one is decoded at half size and written as JPEG into the target dir. The listener runs on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context) {
    private var path: String? = null
    private var ignoreBy = 100
    private var targetDir: String? = null
    private var listener: OnCompressListener? = null

    companion object {
        fun with(context: Context) = Luban(context)
    }

    fun load(path: String?) = apply { this.path = path }
    fun ignoreBy(size: Int) = apply { ignoreBy = size }
    fun setTargetDir(targetDir: String?) = apply { this.targetDir = targetDir }
    fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

    fun launch() {
        val handler = Handler(Looper.getMainLooper())
        handler.post { listener?.onStart() }
        Thread {
            try {
                val file = compress(File(path!!))
                handler.post { listener?.onSuccess(file) }
            } catch (e: Exception) {
                handler.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(source: File): File {
        if (source.length() <= ignoreBy * 1024L) return source
        val options = BitmapFactory.Options().apply { inSampleSize = 2 }
        val bitmap = BitmapFactory.decodeFile(source.path, options) ?: throw IllegalArgumentException("not an image: $source")
        val target = File(targetDir ?: context.cacheDir.path, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return target
    }
}
