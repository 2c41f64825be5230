/*
 * Declares per-day event monitoring as QueryDiffs, per-day refresh, and a bulk prefetch.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.repositoriesimpl.models.TripEvent
import com.renbevia.servicesimpl.QueryDiff
import rx.Observable

interface TripEventService {
    fun monitorTripEvents(tripDayId: Long): Observable<QueryDiff<TripEvent>>
    fun refreshTripEvents(tripId: Long, tripDayId: Long, includeEventIdeas: Boolean): Observable<Unit>
    /**
     * Unlike the rest, returns no Observable, so callers get no completion signal.
     */
    fun prefetchAllEventsAndIdeas(tripId: Long, days: List<TripDay>): Unit
}
