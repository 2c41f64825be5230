package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.monitorSortedAsync
import com.renbevia.repositoriesimpl.models.TripEvent
import com.renbevia.repositoriesimpl.repositories.TripEventRepository
import com.renbevia.travefycommon.failOnBackgroundThread

import io.realm.bh

import kotlin.h_2

import rx.c_2

class TripEventRepositoryImpl(httpClient: RestHttpClient) : BaseRepositoryImpl<TripEvent>(TripEvent::class, httpClient), TripEventRepository {
    override fun refreshTripEvents(tripId: Long, tripDayId: Long, includeAllTripEvents: Boolean): c_2<h_2> {
        // The mapper writes the fetched events for this day into the local database, which is what
        // monitorTripEvents observers then see.
        return httpClient.tripEventRoutes.getTripEvents(tripId, tripDayId, includeAllTripEvents).e(TripEventsMapper<Any, h_2>(tripDayId))
    }

    override fun monitorTripEvents(tripDayId: Long): c_2<List<TripEvent>> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        // Only events whose tripDay has this id, sorted by ordinal.
        return (where(BaseRepositoryImpl.MainRealm.mainRealm).a("tripDay.id", tripDayId) as bh<TripEvent>).monitorSortedAsync("ordinal")
    }
}
