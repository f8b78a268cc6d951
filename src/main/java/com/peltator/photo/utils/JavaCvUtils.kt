/*
 * Converts pixels between Android bitmaps and JavaCV images. Bitmap pixels are copied into
 * 4-channel 8-bit images, then turned into RGB, resized first, or cut down to one channel. In the
 * other direction, image bytes are copied straight into a bitmap. The helpers release the
 * intermediate images they create, and the caller must release any image that is returned.
 */
package com.peltator.photo.utils

import android.graphics.Bitmap
import com.peltator.photo.ui.activity.ProcessActivity
import org.bytedeco.javacpp.Pointer
import org.bytedeco.javacpp.opencv_core
import org.bytedeco.javacpp.opencv_core.IPL_DEPTH_8U
import org.bytedeco.javacpp.opencv_core.IplImage
import org.bytedeco.javacpp.opencv_core.Mat
import org.bytedeco.javacpp.opencv_core.cvSplit
import org.bytedeco.javacpp.opencv_imgproc.CV_RGBA2RGB
import org.bytedeco.javacpp.opencv_imgproc.cvCvtColor
import org.bytedeco.javacpp.opencv_imgproc.cvResize

fun mat2Bitmap(mat: Mat,bitmap: Bitmap){
    var i:IplImage
    // The bitmap's buffer copy needs the image to have the bitmap's own size, so a mismatched Mat
    // is resized into a new 4-channel image of the bitmap's dimensions.
    if (bitmap.width== mat.cols()&&bitmap.height== mat.rows()){
        i = IplImage(mat)
    }else{
        i = IplImage(mat)
        val newIplImage2 = opencv_core.IplImage.create(bitmap.width,bitmap.height,IPL_DEPTH_8U,4)
        cvResize(i, newIplImage2)
        i.release()
        i = newIplImage2
    }

    val byteBuffer = IplImage(i as Pointer).byteBuffer
    // Rewinding makes the copy start at the first pixel byte.
    byteBuffer.rewind()
    byteBuffer.position(0)
    bitmap.copyPixelsFromBuffer(byteBuffer)
    i.release()
}

fun IplImage2Bitmap(iplImage: IplImage):Bitmap{
    // copyPixelsFromBuffer reads four bytes per ARGB_8888 pixel, so the source image must have
    // four 8-bit channels.
    val bitmap:Bitmap = Bitmap.createBitmap(iplImage.width(),iplImage.height(), Bitmap.Config.ARGB_8888)
    val byteBuffer = iplImage.byteBuffer
    byteBuffer.rewind()
    bitmap.copyPixelsFromBuffer(byteBuffer)
    return bitmap
}


fun bitmap2IplImage(bitmap: Bitmap):IplImage{
    val image = IplImage.create(bitmap.width,bitmap.height,IPL_DEPTH_8U,4)

    val image2 = IplImage.create(bitmap.width,bitmap.height,IPL_DEPTH_8U,3) //拿来转换用的
    // copyPixelsToBuffer writes four bytes per pixel, which matches the 4-channel image; the alpha
    // byte is then dropped by the RGBA-to-RGB conversion.
    bitmap.copyPixelsToBuffer(image.byteBuffer)
    image.asByteBuffer().position(0)
    cvCvtColor(image,image2,CV_RGBA2RGB)
    image.release()

    return image2

}
fun bitmap2IplImage2(bitmap: Bitmap,size: ProcessActivity.Size?):IplImage{
    val image = IplImage.create(bitmap.width,bitmap.height,IPL_DEPTH_8U,4)
    bitmap.copyPixelsToBuffer(image.byteBuffer)
    image.asByteBuffer().position(0)

    // Throws if size is null.
    val image1 = IplImage.create(size!!.mWidth,size.mHeight,IPL_DEPTH_8U,4)
    val image2 = IplImage.create(size.mWidth,size.mHeight,IPL_DEPTH_8U,3) //拿来转换用的
    // The image is resized while it still has four channels, and only then converted to three.
    cvResize(image,image1)
    cvCvtColor(image1,image2,CV_RGBA2RGB)

    image.release()
    image1.release()
    return image2

}
fun bitmap2IplImageRed(bitmap: Bitmap):IplImage{
    val image = IplImage.create(bitmap.width,bitmap.height,IPL_DEPTH_8U,4)
    bitmap.copyPixelsToBuffer(image.byteBuffer)
    image.asByteBuffer().position(0)

    val image2 = IplImage.create(bitmap.width,bitmap.height,IPL_DEPTH_8U,1) //拿来转换用的
    // Only the first channel is kept, and in the bitmap's RGBA byte order that channel is red.
    cvSplit(image,image2,null,null,null) //RED
    image.release()
    return image2
}
