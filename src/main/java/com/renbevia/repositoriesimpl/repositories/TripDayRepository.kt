/*
 * Declares trip-day streams by trip id or day id, the single-day one nullable, plus a Unit-only
 * refresh.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.TripDay
import rx.Observable

interface TripDayRepository {

	fun monitorTripDays(tripId: Long): Observable<List<TripDay>>

	fun monitorTripDayAsync(tripDayId: Long): Observable<TripDay?>

	fun refreshTripDays(tripId: Long): Observable<Unit>
}
