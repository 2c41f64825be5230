/*
 * Downloads an attachment into the app's external files storage and reports progress as an
 * Observable of (fraction, local uri) pairs. Each subscription builds a new request whose
 * destination path is derived from the URL. It attaches a listener that forwards progress,
 * completion and failure to the subscriber, then queues the request on the single download manager
 * that this instance holds. Unsubscribing cancels the request.
 */
package com.renbevia.servicesimpl.services.implementations

import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap

import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.ThinDownloadManager
import com.renbevia.servicesimpl.services.AttachmentService
import com.renbevia.travefycommon.globalContext

import rx.Observable

class AttachmentServiceImpl : BaseServiceImpl(), AttachmentService {
    private val downloadManager = ThinDownloadManager()

    override fun downloadAttachment(attachmentUrl: String): Observable<Pair<Float, Uri?>> {
        // Declared outside create so the doOnUnsubscribe block can reach the request to cancel it.
        var downloadRequest: DownloadRequest? = null

        return Observable.create<Pair<Float, Uri?>>(
            { subscriber ->
                val remoteUri = Uri.parse(attachmentUrl)
                // The file name is the URL-safe Base64 of the URL (no '/'), with padding and line
                // breaks removed. For example, "ab" encodes to "YWI=", which becomes "YWI".
                val encodedUrl =
                    String(Base64.encode(attachmentUrl.toByteArray(), Base64.URL_SAFE))
                        .replace("\n", "").replace("=", "")
                // The extension is used twice: as the type argument to getExternalFilesDir and as
                // the file suffix. For example, a URL ending in "report.pdf" gives "pdf" and a
                // path of the form "<dir>/<encoded>.pdf".
                val extension = MimeTypeMap.getFileExtensionFromUrl(attachmentUrl)
                val localUri =
                    Uri.parse("${globalContext.getExternalFilesDir(extension).toString()}/$encodedUrl.$extension")

                downloadRequest = DownloadRequest(remoteUri)
                    .setDestinationURI(localUri)
                    .setStatusListener(object : DownloadStatusListenerV1 {
                        override fun onDownloadComplete(download: DownloadRequest?) {
                            // Completion reports progress 1 together with download?.getDestinationURI().
                            subscriber.onNext(Pair(1f, download?.getDestinationURI()))
                            subscriber.onCompleted()
                        }

                        override fun onDownloadFailed(
                            download: DownloadRequest?,
                            errorCode: Int,
                            errorMessage: String?
                        ) {
                            // The stream ends with an error that carries the manager's error code
                            // and message.
                            subscriber.onError(DownloadException(errorCode, errorMessage))
                        }

                        override fun onProgress(
                            download: DownloadRequest?,
                            totalBytes: Long,
                            downloadedBytes: Long,
                            progress: Int
                        ) {
                            // Progress arrives as a percentage and becomes a fraction, so 45
                            // becomes 0.45. The uri stays null until the download completes.
                            subscriber.onNext(Pair(progress.toFloat() / 100, null))
                        }
                    })

                // Queuing returns at once, and all results arrive later through the listener
                // callbacks.
                downloadManager.add(downloadRequest)
            })
            .doOnUnsubscribe {
                // Runs when the subscriber unsubscribes and does nothing if no request has been
                // created yet.
                downloadRequest?.cancel()
            }
    }
}
