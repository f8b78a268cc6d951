/*
 * Keeps an on-disk history of edited bitmaps for undo and redo. addStep saves each bitmap as a
 * numbered PNG in an "undo" folder under App.mAppPath, and undo and redo move a step index and
 * decode the file at that index. totalStep marks the end of the reachable history. clear resets
 * both counters and deletes the folder.
 */
package com.peltator.photo.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.peltator.photo.App
import java.io.File

class ImageUndoManager {
    private var totalStep = 0
    /**
     * Starts at -1 so the first addStep writes 0.png.
     */
    private var currentStep = -1
    private var path: String? = null
    companion object {
        private var _instance: ImageUndoManager? = null
        fun sharedManager(): ImageUndoManager {
            if (_instance == null) {
                _instance = ImageUndoManager()
            }
            return _instance!!
        }
    }
    fun undo():Bitmap?{
        if (canUndo()){
            currentStep--
            path = App.mAppPath + "undo/"
            return BitmapFactory.decodeFile("$path$currentStep.png")
        }
        return null
    }
    fun redo():Bitmap?{
        if (canRedo()){
            currentStep++
            path = App.mAppPath + "undo/"
            return BitmapFactory.decodeFile("$path$currentStep.png")
        }
        return null
    }
    fun addStep(bitmap: Bitmap){
        currentStep++
        totalStep = currentStep+1
        val undoDir = App.mAppPath + "undo/"
        if (!File(undoDir).exists()) {
            File(undoDir).mkdirs()
        }
        val path = undoDir + currentStep + ".png"
        if (File(path).exists()) {
            File(path).delete()
        }
        FileHelper.writeImageToPath(bitmap,path)
    }
    fun canUndo():Boolean{
        // Step 0 is the first saved image, so undo stops there rather than going to -1.png.
        return currentStep > 0
    }
    fun canRedo():Boolean{
        return currentStep < totalStep-1
    }
    fun clear(){
        totalStep = 0
        currentStep = -1
        path = App.mAppPath + "undo"
        FileHelper.deleteDir(File(path!!))
    }

}
