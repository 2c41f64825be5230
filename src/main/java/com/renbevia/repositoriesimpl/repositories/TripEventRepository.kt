/*
 * Refresh needs trip id, day id and an ideas flag; monitoring needs only the day id.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.TripEvent
import rx.Observable

interface TripEventRepository {

	fun refreshTripEvents(tripId: Long, tripDayId: Long, includeEventIdeas: Boolean): Observable<Unit>

	fun monitorTripEvents(tripDayId: Long): Observable<List<TripEvent>>
}
