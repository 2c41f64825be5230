// Stand-in for ThinDownloadManager (com.thin.downloadmanager; no registry here serves it): one
// download of a URL to a file.
package com.thin.downloadmanager

import android.net.Uri

class DownloadRequest(internal val uri: Uri) {
    private var destination: Uri? = null

    internal var statusListener: DownloadStatusListenerV1? = null
        private set

    @Volatile
    internal var isCancelled = false
        private set

    fun setDestinationURI(destinationURI: Uri): DownloadRequest = apply { destination = destinationURI }

    fun getDestinationURI(): Uri? = destination

    fun setStatusListener(statusListener: DownloadStatusListenerV1): DownloadRequest = apply { this.statusListener = statusListener }

    /**
     * Stops the download; the partly written file is deleted and the listener hears nothing more.
     */
    fun cancel() {
        isCancelled = true
    }
}
