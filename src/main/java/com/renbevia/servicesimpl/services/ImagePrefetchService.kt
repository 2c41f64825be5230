/*
 * Declares prefetching images for one trip; the Observable emits only Unit.
 */
package com.renbevia.servicesimpl.services

import rx.Observable

interface ImagePrefetchService {
    fun prefetchAllImages(tripId: Long): Observable<Unit>
}
