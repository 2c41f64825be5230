/*
 * Turns two live sources into a running count of unseen activity feed events: the trip user's
 * record, which holds the id of the last event the user saw, and the trip's list of feed events.
 * Each emission from either source updates state shared inside one subscription and recomputes the
 * counts. Unsubscribing from the result ends both inner subscriptions. The other methods pass
 * straight through to the repository, except marking as seen, which runs the repository call and
 * then two trip refreshes in sequence.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.models.ActivityFeedEvent
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.ActivityFeedService
import com.renbevia.travefycommon.extensions.safeSubscribe

import rx.Observable
import rx.Subscription

class ActivityFeedServiceImpl: BaseServiceImpl(), ActivityFeedService {
    private val repo = RepositoryLocator.activityFeedRepository
    private val tripService = ServiceLocator.tripService

    /**
     * Emits pairs of (unseen events, unseen events whose display type is not 3). For example, with
     * event ids 5, 6 and 7 of display types 1, 3 and 1 and a last-seen id of 5, events 6 and 7 are
     * unseen, so it emits (2, 1).
     */
    override fun monitorUnseenActivityEventsCount(userId: Long, tripId: Long, tripUserId: Long): Observable<Pair<Int, Int>> {
        // Both subscriptions are kept outside the lambda so the block passed to doOnUnsubscribe can reach them.
        var tripUserObs: Subscription? = null
        var eventsObs: Subscription? = null

        return Observable.create<Pair<Int, Int>>({ subscriber ->

                var currentEvents = emptyList<ActivityFeedEvent>()
                var mostRecentUserEventId: Long? = null

                // Both subscriptions call this and read whatever state was stored last, so the
                // result does not depend on which source emits first.
                val calculateUnseen = {
                    mostRecentUserEventId?.let {
                        // Only ids strictly greater than the last-seen id count, so the last-seen
                        // event itself is never unseen.
                        val unseenEvents = currentEvents.filter { it.id!! > mostRecentUserEventId!! }
                        val unseenAlertEvents = unseenEvents.filter { it.displayType != 3L }

                        subscriber.onNext(
                            Pair(
                                unseenEvents.size,
                                unseenAlertEvents.size
                            )
                        )

                        // when every unseen event has display type 3, mark the feed as seen
                        // so that nothing shows up as new
                        if (unseenEvents.isNotEmpty() && unseenAlertEvents.isEmpty()) {
                            // The result is not awaited, and counts are recomputed only when one
                            // of the monitored sources emits again.
                            markActivityFeedEventsSeen(userId, tripId).safeSubscribe()
                        }
                    } ?: subscriber.onNext(Pair(0, 0))
                }

                tripUserObs = tripService.monitorTripUser(tripUserId).safeSubscribe {
                    // A null trip user or a null event id clears the marker, and the next
                    // calculation emits (0, 0).
                    mostRecentUserEventId = it?.activityFeedEventId
                    calculateUnseen.invoke()
                }

                eventsObs = repo.monitorActivityFeedEvents(tripId).safeSubscribe {
                    currentEvents = it
                    calculateUnseen.invoke()
                }

            }).doOnUnsubscribe {
                tripUserObs?.unsubscribe()
                eventsObs?.unsubscribe()
            }
    }

    override fun monitorActivityFeedEvents(tripId: Long) = repo.monitorActivityFeedEvents(tripId)

    override fun refreshActivityFeedEvents(tripId: Long, page: Int, pageSize: Int) =
            repo.refreshActivityFeedEvents(tripId, page, pageSize)

    override fun refreshNewActivityFeedEvents(tripId: Long) = repo.refreshNewActivityFeedEvents(tripId)

    /**
     * Because of concatWith, each refresh subscribes only after the step before it completes, and
     * an error stops the later steps.
     */
    override fun markActivityFeedEventsSeen(userId: Long, tripId: Long) =
        repo.markActivityFeedEventsSeen(tripId).concatWith(tripService.refreshTrip(tripId))
            .concatWith(tripService.refreshTripReport(userId, tripId))
}
