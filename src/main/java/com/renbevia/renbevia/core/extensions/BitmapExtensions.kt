/*
 * Writes a bitmap to a file as PNG and returns whether compression succeeded; any exception yields
 * false, and the stream is still closed.
 */
package com.renbevia.renbevia.core.extensions

import android.graphics.Bitmap

import java.io.FileOutputStream
import java.io.IOException

@Suppress("unused")
fun Bitmap.saveAsPng(filePath: String): Boolean {
    var out: FileOutputStream? = null
    return try {
        out = FileOutputStream(filePath)
        this.compress(Bitmap.CompressFormat.PNG, 100, out)
    } catch (e: Exception) {
        false
    } finally {
        try {
            out?.close()
        } catch (e: IOException) {
        }
    }
}
