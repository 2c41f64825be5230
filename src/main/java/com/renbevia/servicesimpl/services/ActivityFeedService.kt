/*
 * Declares the trip activity-feed operations: monitor methods stream events or a pair of counts,
 * the rest emit only Unit.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent
import rx.Observable

interface ActivityFeedService {
    fun monitorActivityFeedEvents(tripId: Long): Observable<List<ActivityFeedEvent>>
    fun monitorUnseenActivityEventsCount(userId: Long, tripId: Long, tripUserId: Long): Observable<Pair<Int, Int>>

    /**
     * Offset-based paging; pageSize defaults to 50 for callers.
     */
    fun refreshActivityFeedEvents(tripId: Long, offset: Int, pageSize: Int = 50): Observable<Unit>
    fun refreshNewActivityFeedEvents(tripId: Long): Observable<Unit>

    fun markActivityFeedEventsSeen(userId: Long, tripId: Long): Observable<Unit>
}
