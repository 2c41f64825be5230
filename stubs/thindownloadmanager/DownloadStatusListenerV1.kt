// Stand-in for ThinDownloadManager (com.thin.downloadmanager; no registry here serves it): the
// listener told of a download's progress, success and failure, on the main thread.
package com.thin.downloadmanager

interface DownloadStatusListenerV1 {
    fun onDownloadComplete(downloadRequest: DownloadRequest?)

    /**
     * errorCode is the HTTP status for an unsuccessful response, otherwise one of the
     * ThinDownloadManager.ERROR_* codes.
     */
    fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?)

    /**
     * progress is the whole percent downloaded; it is reported only when the size is known.
     */
    fun onProgress(downloadRequest: DownloadRequest?, totalBytes: Long, downloadedBytes: Long, progress: Int)
}
