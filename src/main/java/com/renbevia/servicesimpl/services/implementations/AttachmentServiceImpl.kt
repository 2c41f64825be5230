package com.renbevia.servicesimpl.services.implementations

import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap

import com.thin.downloadmanager.f
import com.thin.downloadmanager.h
import com.renbevia.servicesimpl.services.AttachmentService
import com.renbevia.travefycommon.globalContext

import rx.c_2

class AttachmentServiceImpl : BaseServiceImpl(), AttachmentService {
    private val downloadManager = h()

    override fun downloadAttachment(attachmentUrl: String): c_2<Pair<Float, Uri?>> {
        var downloadRequest: com.thin.downloadmanager.c_2? = null

        val obs = c_2.a<Pair<Float, Uri?>>(
            { subscriber ->
                val remoteUri = Uri.parse(attachmentUrl)
                // The file name is the Base64 of the URL with padding and line breaks removed. For
                // example, "ab" encodes to "YWI=", which becomes "YWI".
                val encodedUrl =
                    String(Base64.encode(attachmentUrl.toByteArray(), Base64.DEFAULT))
                        .replace("\n", "").replace("=", "")
                // The extension also names the external files subdirectory, so downloads are
                // grouped by type.
                val extension = MimeTypeMap.getFileExtensionFromUrl(attachmentUrl)
                val localUri =
                    Uri.parse("${globalContext.getExternalFilesDir(extension).toString()}$encodedUrl.$extension")

                downloadRequest = com.thin.downloadmanager.c_2(remoteUri)
                    .a(localUri)
                    .a(object : f {
                        override fun onDownloadComplete(download: com.thin.downloadmanager.c_2?) {
                            // Completion reports progress 1 together with download?.g().
                            subscriber.a(Pair(1f, download?.g()))
                            subscriber.a()
                        }

                        override fun onDownloadFailed(
                            download: com.thin.downloadmanager.c_2?,
                            errorCode: Int,
                            errorMessage: String?
                        ) {
                            subscriber.a(DownloadException(errorCode, errorMessage))
                        }

                        override fun onProgress(
                            download: com.thin.downloadmanager.c_2?,
                            totalBytes: Long,
                            downloadedBytes: Long,
                            progress: Int
                        ) {
                            // Progress arrives as a whole percent and is scaled to 0..1, so 45
                            // becomes 0.45. There is no location until the download completes.
                            subscriber.a(Pair(progress.toFloat() / 100, null))
                        }
                    })

                downloadManager.a(downloadRequest)
            })
            .b {
                downloadRequest?.i()
            }

        return obs
    }
}
