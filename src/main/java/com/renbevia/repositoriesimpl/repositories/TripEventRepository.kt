package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.TripEvent
import rx.Observable

interface TripEventRepository {

	/**
	 * minutesOffSet is a Boolean here but an Int in ActivityFeedEventRepository.
	 */
	fun refreshTripEvents(tripId: Long, userId: Long, minutesOffSet: Boolean): Observable<Unit>

	fun monitorTripEvents(tripId: Long): Observable<List<TripEvent>>
}
