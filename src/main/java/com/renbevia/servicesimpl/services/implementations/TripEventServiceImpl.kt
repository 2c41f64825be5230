/*
 * Refreshes and monitors trip-day events through the trip-event repository, and starts a
 * background prefetch for a whole trip. The prefetch loads all days' events first, then idea
 * details, missing reviews and images in turn, each stage starting after the previous one
 * completes.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.extensions.monitorDiff
import com.renbevia.servicesimpl.services.TripEventService
import com.renbevia.travefycommon.extensions.asVoid
import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.Observable

class TripEventServiceImpl : BaseServiceImpl(), TripEventService {
    private val tripEventRepo = RepositoryLocator.tripEventRepository
    private val tripIdeaRepo = RepositoryLocator.tripIdeaRepository
    private val imagePrefetchService = ServiceLocator.imagePrefetchService
    private val tripIdeaService = ServiceLocator.tripIdeaService

    override fun refreshTripEvents(tripId: Long, tripDayId: Long, includeEventIdeas: Boolean) =
        tripEventRepo.refreshTripEvents(tripId, tripDayId, includeEventIdeas)

    override fun monitorTripEvents(tripDayId: Long) =
        tripEventRepo.monitorTripEvents(tripDayId).monitorDiff()

    override fun prefetchAllEventsAndIdeas(tripId: Long, tripDays: List<TripDay>) {
        // An empty list passes all, so the idea, review and image stages still run; a single
        // invalid day skips the whole prefetch.
        if(tripDays.all { it.isValid }) {
            // A valid day with a null id throws here, before anything is subscribed.
            tripDays.map { it.id!! }.let {
                // Day refreshes run merged via flatMap, and toList holds the chain until all of
                // them finish; the method returns at once because only safeSubscribe starts the
                // chain.
                Observable.from(it)
                    .flatMap { dayId -> refreshTripEvents(tripId, dayId, true) }
                    .toList()
                    .asVoid()
                    .concatWith(tripIdeaRepo.refreshAllIdeaDetailsForTrip(tripId))
                    .concatWith(tripIdeaService.fetchAllReviews(tripId))
                    .concatWith(imagePrefetchService.prefetchAllImages(tripId))
                    .safeSubscribe()
            }
        }
    }
}
