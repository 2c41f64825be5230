/*
 * Refreshes one trip day's events from the network and exposes them as a live, ordered list. The
 * refresh call maps the route's response through TripEventsMapper, which writes it into Realm. The
 * monitor call reads the main realm, so it must run on the main thread, and it re-emits whenever a
 * write changes the stored events.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.monitorSortedAsync
import com.renbevia.repositoriesimpl.models.TripEvent
import com.renbevia.repositoriesimpl.repositories.TripEventRepository
import com.renbevia.travefycommon.failOnBackgroundThread

import rx.Observable

class TripEventRepositoryImpl(httpClient: RestHttpClient) : BaseRepositoryImpl<TripEvent>(TripEvent::class, httpClient), TripEventRepository {
    override fun refreshTripEvents(tripId: Long, tripDayId: Long, includeEventIdeas: Boolean): Observable<Unit> {
        // The emitted Unit only signals that the Realm write for tripDayId has finished;
        // subscribers read the events through monitorTripEvents.
        return httpClient.tripEventRoutes.getTripEvents(tripId, tripDayId, includeEventIdeas).map(TripEventsMapper<Any, Unit>(tripDayId))
    }

    override fun monitorTripEvents(tripDayId: Long): Observable<List<TripEvent>> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        // The filter follows the tripDay link by id, so only events attached to that day in Realm
        // appear, sorted ascending by ordinal.
        return where(BaseRepositoryImpl.MainRealm.mainRealm).equalTo("tripDay.id", tripDayId).monitorSortedAsync("ordinal")
    }
}
