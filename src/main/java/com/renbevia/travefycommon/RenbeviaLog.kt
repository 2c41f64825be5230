/*
 * Central logging facade: each call puts the outside caller's file, method and line in front of
 * the message and prints it to logcat in debug builds. In other builds it records the message to
 * Crashlytics and to a 100-entry in-memory buffer, and INFO and higher also go to the log files.
 * File writes go to one LogWriterHandler thread that starts on first use. getFilesToUpload lists
 * the log files and then switches to a new file name.
 */
package com.renbevia.travefycommon

import android.content.Context
import android.os.HandlerThread
import android.util.Log

import com.crashlytics.android.Crashlytics

import java.io.File
import java.util.LinkedList

object RenbeviaLog {
    private val TAG = appFlavor.name
    private val logMessages = LinkedList<String>()

    /**
     * Created on the first file write or flush. The thread is started before the handler is built
     * because the handler takes its looper.
     */
    private val logWriter: LogWriterHandler by lazy {
        HandlerThread("LogWriter").let {
            it.start()
            LogWriterHandler(it)
        }
    }

    /**
     * Stores the id and, outside debug builds, passes it to Crashlytics as the user identifier,
     * sending null when the id is cleared.
     */
    var userId: Long? = null
        set(value) = value.also { field = it }.let { if (isDebug) Unit else Crashlytics.setUserIdentifier(it?.toString()) }

    /**
     * Outside debug builds this also sets the Crashlytics key tripId, using -1 when the id is
     * null.
     */
    var tripId: Long? = null
        set(value) = value.also { field = it }.let { if (isDebug) Unit else Crashlytics.setLong("tripId", it ?: -1L) }

    /**
     * Debug builds print the stack trace locally; other builds send it to Crashlytics as a
     * non-fatal.
     */
    fun reportException(t: Throwable) = if (isDebug) t.printStackTrace() else Crashlytics.logException(t)

    fun lifecycle(msg: String) {
        v(tag = "Lifecycle", msg = msg)
    }

    /**
     * Records a log without printing it to logcat.
     */
    fun silent(msg: String) {
        silent(TAG, msg)
    }
    fun v(msg: String) {
        v(TAG, msg)
    }
    fun d(msg: String) {
        d(TAG, msg)
    }
    fun i(msg: String) {
        i(TAG, msg)
    }
    fun w(msg: String) {
        w(TAG, msg)
    }
    fun e(msg: String) {
        e(TAG, msg)
    }
    fun e(msg: String, throwable: Throwable) {
        e(TAG, msg, throwable)
    }

    /**
     * Records the message the same way v does, but never prints it to logcat.
     */
    fun silent(tag: String, msg: String) {
        attachClassData(msg).let {
            addLog(Severity.VERBOSE, tag, it)
        }
    }

    fun v(tag: String, msg: String) {
        attachClassData(msg).let {
            if (isDebug) Log.v(tag, it)
            addLog(Severity.VERBOSE, tag, it)
        }
    }
    fun d(tag: String, msg: String) {
        attachClassData(msg).let {
            if (isDebug) Log.d(tag, it)
            addLog(Severity.DEBUG, tag, it)
        }
    }
    fun i(tag: String, msg: String) {
        attachClassData(msg).let {
            if (isDebug) Log.i(tag, it)
            addLog(Severity.INFO, tag, it)
        }
    }
    fun w(tag: String, msg: String) {
        attachClassData(msg).let {
            if (isDebug) Log.w(tag, it)
            addLog(Severity.WARN, tag, it)
        }
    }
    fun e(tag: String, msg: String) {
        attachClassData(msg).let {
            if (isDebug) Log.e(tag, it)
            addLog(Severity.ERROR, tag, it)
        }
    }
    fun e(tag: String, msg: String, throwable: Throwable) {
        attachClassData(msg).let {
            if (isDebug) {
                Log.e(tag, it, throwable)
                throwable.printStackTrace()
            }
            addLog(Severity.ERROR, tag, it)
        }
    }

    /**
     * The directory is listed before the flush message is posted, so the result includes the file
     * still being written. The new name then sends later lines to a new file. Only names that
     * match LOG_*.log are kept.
     */
    fun getFilesToUpload(): List<File> {
        return FileUtility.getFilesInDir(logDirectory).also {
            logWriter.obtainMessage(MSG_FLUSH_FILE).sendToTarget()
        }.let {
            it.fold(mutableListOf<File>()) { acc, file ->
                acc.apply { if (file.name.startsWith("LOG_") && file.name.endsWith(".log")) add(file) }
            }.toList()
        }
    }

    /**
     * Prepends method/line that called this function to [msg].
     */
    private fun attachClassData(msg: String): String {
        // Skips the first three frames and every RenbeviaLog frame, so the prefix names the first
        // outside caller, e.g. "Foo.kt:bar:42 - msg". If no such frame exists, msg is returned
        // unchanged.
        return Thread.currentThread().stackTrace.run {
            if (size < 5) return msg
            (3..size - 1).forEach {
                if (this[it].className != this@RenbeviaLog.javaClass.name) {
                    return "${this[it].fileName}:${this[it].methodName}:${this[it].lineNumber} - $msg"
                }
            }
            msg
        }
    }

    private fun addLog(severity: Severity, tag: String, message: String) {
        // Debug builds keep nothing here: no Crashlytics log, no buffer entry and no file line.
        if (isDebug) return
        Crashlytics.log(message)
        // Builds one comma-separated line, for example
        // [WARN],App=Android,...,Tag=Foo,Message=Foo.kt:bar:42 - text, with the current user and
        // trip ids in it.
        StringBuilder().apply {
            append("[${severity.name}]")
            append(",App=Android")
            append(",AppVersion=$appVersionCode")
            append(",OsVersion=$osVersion")
            append(",Flavor=$appFlavor")
            append(",User=$userId")
            append(",Trip=$tripId")
            append(",Tag=$tag")
            append(",Message=$message")
        }.toString().also { message ->
            synchronized(logMessages) {
                logMessages.add(message)
                if (logMessages.size > 100) logMessages.removeFirst()
            }

            // VERBOSE and DEBUG lines stay only in memory and in Crashlytics.
            when (severity) {
                Severity.INFO, Severity.WARN, Severity.ERROR -> {
                    logWriter.obtainMessage(MSG_LOG, message).sendToTarget()
                }
                else -> Unit
            }
        }
    }
}

internal const val MSG_LOG: Int = 10
internal const val MSG_FLUSH_FILE: Int = 11

internal val logDirectory: File
    get() = globalContext.getDir("logs", Context.MODE_PRIVATE)
