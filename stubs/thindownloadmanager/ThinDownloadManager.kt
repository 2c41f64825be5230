// Stand-in for ThinDownloadManager (com.thin.downloadmanager; no registry here serves it):
// downloads each added request's URL with HttpURLConnection on a background thread, writes it to
// the request's destination file and reports progress, success and failure to the request's
// listener on the main thread.
package com.thin.downloadmanager

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each add starts its download at once on its own pooled thread, and the returned id is not linked
 * to the request. Unlike the library's ThinDownloadManager, which also has cancel(id), cancelAll()
 * and release(), this stub has none of these, so a download stops only through
 * DownloadRequest.cancel.
 */
class ThinDownloadManager {
    private val executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "ThinDownloadManager").apply { isDaemon = true }
    }
    private val mainHandler = Handler(Looper.getMainLooper())
    private val ids = AtomicInteger()

    /**
     * Starts the download and returns its id.
     */
    fun add(request: DownloadRequest?): Int {
        requireNotNull(request) { "DownloadRequest cannot be null" }
        executor.execute { download(request) }
        return ids.incrementAndGet()
    }

    private fun download(request: DownloadRequest) {
        val path = request.getDestinationURI()?.path
        if (path == null) {
            fail(request, ERROR_FILE_ERROR, "No destination file")
            return
        }
        val file = File(path)
        var connection: HttpURLConnection? = null
        try {
            connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            val code = connection.responseCode
            if (code !in 200..299) {
                fail(request, code, connection.responseMessage ?: "HTTP $code")
                return
            }
            val totalBytes = connection.contentLengthLong

            val output: OutputStream = try {
                file.parentFile?.mkdirs()
                FileOutputStream(file)
            } catch (e: IOException) {
                fail(request, ERROR_FILE_ERROR, e.toString())
                return
            }

            var downloadedBytes = 0L
            var lastProgress = -1
            output.use {
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    while (!request.isCancelled) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloadedBytes += read
                        if (totalBytes > 0) {
                            val progress = (downloadedBytes * 100 / totalBytes).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                val downloaded = downloadedBytes
                                deliver(request) { it.onProgress(request, totalBytes, downloaded, progress) }
                            }
                        }
                    }
                }
            }

            if (request.isCancelled) {
                file.delete()
                return
            }
            deliver(request) { it.onDownloadComplete(request) }
        } catch (e: IOException) {
            file.delete()
            fail(request, ERROR_HTTP_DATA_ERROR, e.toString())
        } finally {
            connection?.disconnect()
        }
    }

    private fun fail(request: DownloadRequest, errorCode: Int, errorMessage: String) {
        deliver(request) { it.onDownloadFailed(request, errorCode, errorMessage) }
    }

    private fun deliver(request: DownloadRequest, callback: (DownloadStatusListenerV1) -> Unit) {
        mainHandler.post {
            val listener = request.statusListener
            if (listener != null && !request.isCancelled) callback(listener)
        }
    }

    companion object {
        const val ERROR_FILE_ERROR = 1001
        const val ERROR_HTTP_DATA_ERROR = 1004
        private const val TIMEOUT_MILLIS = 20_000
    }
}
