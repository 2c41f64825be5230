/*
 * Delegates idea and idea-detail refresh and monitoring to the trip-idea repository. It also adds
 * fetchAllReviews, which refreshes only the idea details that reference a review collection not
 * yet loaded.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.servicesimpl.services.TripIdeaService
import com.renbevia.travefycommon.extensions.observeOnMainThread
import rx.Observable

class TripIdeaServiceImpl : BaseServiceImpl(), TripIdeaService {
    private val tripIdeaRepo = RepositoryLocator.tripIdeaRepository

    override fun refreshTripIdea(tripId: Long, ideaId: Long) = tripIdeaRepo.refreshTripIdea(tripId, ideaId)


    override fun monitorTripIdeaAsync(ideaId: Long) = tripIdeaRepo.monitorTripIdeaAsync(ideaId)

    override fun refreshIdeaDetail(tripId: Long, ideaDetailId: Long, ideaId: Long) = tripIdeaRepo.refreshIdeaDetail(tripId, ideaDetailId, ideaId)


    override fun monitorIdeaDetailAsync(ideaDetailId: Long) = tripIdeaRepo.monitorIdeaDetailAsync(ideaDetailId)

    override fun fetchAllReviews(tripId: Long) = tripIdeaRepo.fetchAllTripIdeas(tripId).observeOnMainThread()
        .map {
            // Ideas with no ideaDetails are dropped, since reviewCollectionId then reads null;
            // ideas that already hold a reviewCollection are skipped too.
            it.filter{ i -> i.ideaDetails?.reviewCollection == null && i.ideaDetails?.reviewCollectionId != null }
        }
        .map { it.map { i ->  i.ideaDetailId!! to i.id!!} }
        .flatMap { Observable.from(it) }
        .flatMap { tripIdeaRepo.refreshIdeaDetail(tripId, it.first, it.second) }

}
