/*
 * Declares downloading by URL, emitting Float and nullable Uri pairs.
 */
package com.renbevia.servicesimpl.services

import android.net.Uri
import rx.Observable

interface AttachmentService {
    fun downloadAttachment(url: String): Observable<Pair<Float, Uri?>>
}
