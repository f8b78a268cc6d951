package com.peltator.photo.utils

import android.content.Context
import android.provider.MediaStore

/**
 * The newest picture in MediaStore as (id, file path), or null when there is none.
 */
fun getLatestPhoto(context: Context): Pair<Long, String>? {
    val cursor = context.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
    ) ?: return null
    cursor.use {
        return if (it.moveToFirst()) Pair(it.getLong(0), it.getString(1)) else null
    }
}
