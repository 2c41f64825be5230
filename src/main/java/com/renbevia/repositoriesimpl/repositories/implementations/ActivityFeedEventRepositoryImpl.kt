/*
 * Keeps a local Realm copy of a trip's activity feed events in step with the server and exposes it
 * as a live list. Monitoring queries the shared main realm for the trip's events and sorts them by
 * id, highest first. The two refresh calls fetch either one page or only new events over HTTP,
 * then merge them into the trip through parseActivityFeedEvents inside a background write
 * transaction. That merge takes the caller's realm, so the aggregate startup load reuses it within
 * its own transaction. Marking events seen only calls the server and writes nothing locally.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.monitorSortedAsync
import com.renbevia.repositoriesimpl.models.ActivityFeedEvent
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.repositories.ActivityFeedEventRepository
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.unwrap

import io.realm.Realm
import io.realm.Sort

import rx.Observable

class ActivityFeedEventRepositoryImpl(httpClient: RestHttpClient) : BaseRepositoryImpl<ActivityFeedEvent>(ActivityFeedEvent::class, httpClient), ActivityFeedEventRepository {
    override fun monitorActivityFeedEvents(tripId: Long): Observable<List<ActivityFeedEvent>> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        return where(BaseRepositoryImpl.MainRealm.mainRealm).equalTo("tripId", tripId).monitorSortedAsync("id", Sort.DESCENDING)
    }

    override fun refreshActivityFeedEvents(tripId: Long, page: Int, pageSize: Int): Observable<Unit> =
            httpClient.activityFeedRoutes.get(tripId, page, pageSize).map { result ->
                writeTransaction { realm -> parseActivityFeedEvents(tripId, result, realm) }
            }

    override fun refreshNewActivityFeedEvents(tripId: Long): Observable<Unit> =
            httpClient.activityFeedRoutes.getNew(tripId).map { result ->
                writeTransaction { realm -> parseActivityFeedEvents(tripId, result, realm) }
            }

    override fun markActivityFeedEventsSeen(tripId: Long): Observable<Unit> =
            httpClient.activityFeedRoutes.markRead(tripId)

    companion object {
        internal fun parseActivityFeedEvents(tripId: Long, newEvents: List<ActivityFeedEvent>, realm: Realm) {
            // Returning before the trip lookup means an empty response never throws, even when the
            // trip is not stored locally.
            if (newEvents.size == 0) return

            val link = realm.findById(Trip::class, tripId).unwrap()
            val dbTrip: Trip = link.unwrapped
                    ?: throw IllegalStateException("Trip with tripId $tripId not found refreshing activity feed")

            for (netEvent in newEvents) {
                // The match searches only this trip's own list, so an event missing from that list
                // gets a new object, and a null list makes every event look new.
                val dbEvent: ActivityFeedEvent? = dbTrip.activityFeedEvents?.find { it.id == netEvent.id }
                if (dbEvent != null) {
                    dbEvent.mergeWithNetwork(netEvent, realm)
                } else {
                    val dbEvent: ActivityFeedEvent = realm.createObject(ActivityFeedEvent::class.java)
                    dbEvent.mergeWithNetwork(netEvent, realm)
                    // Both sides of the link are set: the event's trip field and the trip's list.
                    // If the list is null, only the trip field is set.
                    dbEvent.trip = dbTrip
                    dbTrip.activityFeedEvents?.add(dbEvent)
                }
            }
        }
    }
}
