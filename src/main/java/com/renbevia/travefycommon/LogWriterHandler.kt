/*
 * Writes log lines to files on a background handler thread, so file I/O stays off the caller's
 * thread and messages are handled one at a time, in order. MSG_LOG appends a line to the current
 * file. MSG_FLUSH_FILE switches to a new timestamped name, so the lines that follow start a new
 * file.
 */
package com.renbevia.travefycommon

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.renbevia.travefycommon.extensions.UTC

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

internal class LogWriterHandler(handlerThread: HandlerThread) : Handler(handlerThread.looper) {
    private var fileName: String = newFileName()

    /**
     * Recreates the directory and the file whenever they are missing, so deleting them between
     * writes does no harm.
     */
    private val logFile: File
        get() {
            return File(logDirectory, fileName).apply {
                if (!exists()) {
                    logDirectory.mkdirs()
                    createNewFile()
                }
            }
        }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_LOG -> (msg.obj as String).let(::appendLogToFile)
            MSG_FLUSH_FILE -> fileName = newFileName()
            else -> Unit
        }
    }

    private fun appendLogToFile(log: String) {
        RenbeviaLog.d("Logging To File - $log")
        try {
            logFile.apply { FileWriter(this, true).use { it.append("$log\n") } }
        } catch (e: IOException) {
            RenbeviaLog.reportException(e)
        }
    }

    private fun newFileName() = "LOG_${SimpleDateFormat("MM_dd_yyy_HH.mm.ss.SSS").UTC().format(Date())}.log"
}
