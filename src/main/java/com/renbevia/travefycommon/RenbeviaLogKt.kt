package com.renbevia.travefycommon

import android.content.Context

import java.io.File

/**
 * The codes must match the cases in LogWriterHandler.handleMessage.
 */
internal const val MSG_LOG: Int = 10
internal const val MSG_FLUSH_FILE: Int = 11

/**
 * getDir creates the private "logs" directory if it is absent.
 */
internal val logDirectory: File
    get() = globalContext.getDir("logs", Context.MODE_PRIVATE)
