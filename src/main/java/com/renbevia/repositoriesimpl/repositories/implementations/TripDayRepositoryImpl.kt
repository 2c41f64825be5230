/*
 * Serves trip days to the main thread and refreshes them from the server on a background thread.
 * The two monitor methods query MainRealm.mainRealm and must be called on the main thread.
 * refreshTripDays fetches a trip's days and passes them to parseTripDays inside one transaction on
 * a background Realm instance. parseTripDays matches the stored list against the network list by
 * id, then deletes, merges or creates rows.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.monitorSingleAsync
import com.renbevia.repositoriesimpl.extensions.monitorSortedAsync
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.repositoriesimpl.models.delete
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.repositories.TripDayRepository
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap
import io.realm.Realm
import rx.Observable

public class TripDayRepositoryImpl(httpClient: RestHttpClient)
: BaseRepositoryImpl<TripDay>(TripDay::class, httpClient), TripDayRepository {

    override fun monitorTripDayAsync(tripDayId: Long): Observable<TripDay?> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        return where(MainRealm.mainRealm).equalTo("id", tripDayId).monitorSingleAsync()
    }

    override fun refreshTripDays(tripId: Long): Observable<Unit> {
        return httpClient.tripDayRoutes.getTripDays(tripId).map { networkTripDays ->
            failOnMainThread("All writes must be done on a background thread")

            val realm = Realm.getDefaultInstance()
            // executeTransaction returns nothing, so the lambda stores its value here. If the
            // transaction throws, the exception leaves map before result!! is reached, and RxJava
            // delivers it as onError.
            var result: Unit? = null
            try {
                realm.executeTransaction { transactionRealm ->
                    result = parseTripDays(tripId, networkTripDays, transactionRealm)
                }
            } finally {
                realm.close()
            }
            result!!
        }
    }

    override fun monitorTripDays(tripId: Long): Observable<List<TripDay>> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        // Matches through the trip link, so a day appears only after parseTripDays has set its
        // trip. Results are sorted by ordinal.
        return where(MainRealm.mainRealm).equalTo("trip.id", tripId).monitorSortedAsync("ordinal")
    }

    public companion object {
        internal fun parseTripDays(tripId: Long, networkTripDays: List<TripDay>, realm: Realm) {
            // A missing trip throws here, which cancels the whole transaction, so no day is
            // changed.
            val trip = realm.findById(Trip::class, tripId).unwrap().unwrapped ?: throw IllegalStateException("Couldn't find trip for trip days")
            // A copy, so removing days from trip.tripDays inside the loop does not alter the list
            // being iterated.
            val existingtripDays = trip.tripDays?.toList()

            // Ids are compared as Long. For example, with stored days 1, 2, 3 and network days 2,
            // 3, 4, day 1 is removed and deleted here, days 2 and 3 are merged below, and day 4 is
            // created and linked to the trip.
            existingtripDays?.forEach { existingTripDay ->
                val exists = networkTripDays.any { networkTripDay ->
                    existingTripDay.id!!.toLong() == networkTripDay.id!!.toLong()
                }

                if (!exists) {
                    trip.tripDays?.remove(existingTripDay)
                    existingTripDay.delete()
                }
            }

            networkTripDays.forEach { networkTripDay ->
                val matchingTripDay = trip.tripDays?.find { tripDayItem ->
                    tripDayItem.id!!.toLong() == networkTripDay.id!!.toLong()
                }

                if (matchingTripDay != null) {
                    matchingTripDay.mergeWithNetwork(networkTripDay, realm)
                } else {
                    val newTripDay = realm.createObject(TripDay::class.java)
                    newTripDay.mergeWithNetwork(networkTripDay, realm)
                    newTripDay.trip = trip
                    trip.tripDays?.add(newTripDay)
                }
            }
        }
    }
}
