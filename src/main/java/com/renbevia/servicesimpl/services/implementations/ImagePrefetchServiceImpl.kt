/*
 * Warms Picasso's cache with a trip's idea images that the cached-URL repository has not yet
 * recorded. Each idea's detail photo URLs and its own image URL are tagged with a rank, flattened,
 * stably sorted so primary images lead, stripped of ranks and filtered by isCached. The remaining
 * URLs are fetched one at a time through rx_fetch, and each success is marked with didCache so
 * later runs skip it.
 */
package com.renbevia.servicesimpl.services.implementations

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.repositories.CachedImageUrlRepository
import com.renbevia.repositoriesimpl.repositories.TripIdeaRepository
import com.renbevia.servicesimpl.services.ImagePrefetchService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.globalContext
import rx.Observable

class ImagePrefetchServiceImpl : BaseServiceImpl(), ImagePrefetchService {
    companion object {
        /**
         * These ranks are used only for sorting, and lower sorts first, so a primary image (1)
         * comes before a detail photo (2).
         */
        private const val primary = 1
        private const val nonPrimary = 2
    }

    private val ideaRepo = RepositoryLocator.tripIdeaRepository
    internal val cachedImageUrlRepo = RepositoryLocator.cachedImageUrlRepository

    override fun prefetchAllImages(tripId: Long): Observable<Unit> =
        ideaRepo.fetchAllTripIdeas(tripId).observeOnMainThread()
            .map { it.map { it.ideaDetails?.photoInfo?.photos?.mapNotNull { it.getPhotoUrl() }?.map { it to nonPrimary }.orEmpty().toMutableList().apply { it.imageUrl?.let { add(Pair(it, primary)) } } } }
            .map { it.flatten() }
            .map { it.sortedBy { it.second } }
            .map { it.map { it.first } }
            .map { it.filter { !cachedImageUrlRepo.isCached(it) } }
            .doOnNext { RenbeviaLog.v("Prefetching ${it.size} images") }
            .flatMap { Observable.from(it) }
            // Fetched one after another so primary images come first
            .concatMap {
                RenbeviaLog.v("Prefetching $it")
                Picasso.with(globalContext).load(it).rx_fetch().doOnNext { _ -> cachedImageUrlRepo.didCache(it) }
            }
}

/**
 * Wraps Picasso's callback fetch as an Observable that emits once on success.
 */
private fun RequestCreator.rx_fetch(): Observable<Unit> = Observable.create { sub ->
    sub.onStart()
    fetch(object : Callback {
        // A failed fetch completes without emitting, so didCache is skipped and concatMap moves on
        // to the next URL.
        override fun onError() {
            sub.onCompleted()
        }

        override fun onSuccess() {
            sub.onNext(Unit)
            sub.onCompleted()
        }
    })
}
