/*
 * Declares trip-scoped activity feed calls over RxJava 1 Observables: only
 * monitorActivityFeedEvents emits event lists, and the others emit Unit, signalling just
 * completion or error.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent
import rx.Observable

interface ActivityFeedEventRepository {

	fun monitorActivityFeedEvents(tripId: Long): Observable<List<ActivityFeedEvent>>
	fun markActivityFeedEventsSeen(tripId: Long): Observable<Unit>

	fun refreshActivityFeedEvents(tripId: Long, page: Int, pageSize: Int): Observable<Unit>

	fun refreshNewActivityFeedEvents(tripId: Long): Observable<Unit>
}
