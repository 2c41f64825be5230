/*
 * Declares monitoring one trip day (possibly null) or a trip's day list, and a Unit-emitting
 * refresh by trip.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.TripDay
import rx.Observable

interface TripDayService {
    fun monitorTripDayAsync(tripDayId: Long): Observable<TripDay?>
    fun monitorTripDays(tripId: Long): Observable<List<TripDay>>

    fun refreshTripDays(tripId: Long): Observable<Unit>
}
