/*
 * Drives the trip's activity feed screen. When the view is created, it subscribes to the feed
 * events, wraps each as an ActivityFeedEventDisplay and hands the list to the interactor. It also
 * marks the feed seen for the user, and reads the trip user once so the interactor learns the
 * last-seen event id. refresh() reloads the events and ends the interactor's refresh indicator on
 * both outcomes.
 */
package com.renbevia.renbevia.trip.activityfeed

import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.ActivityFeedService
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.BaseTripPresenter

class ActivityFeedPresenter(interactor: ActivityFeedInteractor) : BaseTripPresenter<ActivityFeedInteractor>(interactor) {

    private val activityFeedService: ActivityFeedService = ServiceLocator.activityFeedService
    private val tripService: TripService = ServiceLocator.tripService

    override fun onViewCreated() {
        activityFeedService.monitorActivityFeedEvents(tripId).subscribeOnLifecycle({ events ->
            interactor?.updateEvents(events.map { ActivityFeedEventDisplay(it) })
        })

        // Fire-and-forget: no result or error from marking events seen reaches the interactor.
        activityFeedService.markActivityFeedEventsSeen(userId, tripId).subscribeOnMainThread()

        // take(1) keeps only the first trip-user emission, so later changes to the trip user don't
        // move the marker recorded at launch.
        tripService.monitorTripUser(tripUserId).take(1).subscribeOnLifecycle({ tripUser ->
            interactor?.updateMostRecentlySeenActivityAtLaunch(tripUser?.activityFeedEventId)
        })
    }

    override fun onViewDestroyed() {

    }

    fun refresh() {
        // The refresh indicator is stopped whether the refresh completes or fails
        activityFeedService.refreshActivityFeedEvents(tripId, 0).subscribeOnLifecycle(
                onError = {
                    interactor?.endRefresh()
                },
                onCompleted = {
                    interactor?.endRefresh()
                })
    }
}
