package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent
import rx.Observable

interface ActivityFeedEventRepository {

	fun monitorActivityFeedEvents(tripDayId: Long): Observable<List<ActivityFeedEvent>>
	/**
	 * Keyed by user, while the other feed methods take a trip day id.
	 */
	fun markActivityFeedEventsSeen(userId: Long): Observable<Unit>

	/**
	 * minutesOffSet is an Int here but a Boolean in TripEventRepository.
	 */
	fun refreshActivityFeedEvents(tripDayId: Long, minutesOffSet: Int, limit: Int): Observable<Unit>

	fun refreshNewActivityFeedEvents(tripDayId: Long): Observable<Unit>
}
