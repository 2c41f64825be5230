/*
 * Callbacks through which the presenter pushes feed events, the last-seen timestamp and the end of
 * a refresh to its view.
 */
package com.renbevia.renbevia.trip.activityfeed

import com.renbevia.renbevia.core.uibases.BaseTripInteractor

interface ActivityFeedInteractor : BaseTripInteractor {
    fun updateMostRecentlySeenActivityAtLaunch(mostRecentlySeenActivityAtLaunch: Long?)

    fun updateEvents(events: List<ActivityFeedEventDisplay>)
    fun endRefresh()
}
