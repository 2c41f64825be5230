/*
 * Syncs one trip day's stored events with a freshly fetched array inside a single Realm write
 * transaction on a background thread. Stored events whose id is absent from the response are
 * unlinked and deleted. Matching ids are merged in place, and unmatched new ids are created and
 * appended. For example, stored ids {1,2,3} and fetched ids {2,4} leave 2 merged and 4 added,
 * while 1 and 3 are removed.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.repositoriesimpl.models.TripEvent
import com.renbevia.repositoriesimpl.models.delete
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap

import io.realm.Realm

import rx.functions.Func1

internal class TripEventsMapper<T, R>(private val tripDayId: Long) : Func1<T, R> {
    override fun call(response: T): R {
        failOnMainThread("All writes must be done on a background thread")
        val realm = Realm.getDefaultInstance()
        var result: R? = null

        try {
            realm.executeTransaction(Realm.Transaction {
                // The response must be an array of TripEvent; any other type throws here and the
                // transaction is cancelled.
                val tripEvents = response as Array<TripEvent>

                val tripDay: TripDay = unwrap(it.findById(TripDay::class, tripDayId)).unwrapped
                    ?: throw IllegalStateException("Couldn't find tripDay for trip events")

                val existingTripEvents = tripDay.tripEvents

                // delete any tripEvents in your old list which aren't in the new list
                if (existingTripEvents != null) {
                    // Iterating a copy keeps the removals below from changing the list being
                    // looped over; ids are compared with !!, so a null id throws.
                    for (tripEvent in existingTripEvents.toList()) {
                        if (tripEvents.none { newTripEvent ->
                                tripEvent.id!!.toLong() == newTripEvent.id!!.toLong()
                            }) {
                            tripDay.tripEvents?.remove(tripEvent)
                            tripEvent.delete()
                        }
                    }
                }

                for (newTripEvent in tripEvents) {
                    val existingTripEvent = tripDay.tripEvents?.firstOrNull { tripEvent ->
                        tripEvent.id!!.toLong() == newTripEvent.id!!.toLong()
                    }

                    if (existingTripEvent != null) {
                        existingTripEvent.mergeWithNetwork(newTripEvent, it)
                    } else {
                        // Created objects are managed by this realm, so linking them to the day
                        // persists them when the transaction commits.
                        val tripEvent = it.createObject(TripEvent::class.java)
                        tripEvent.mergeWithNetwork(newTripEvent, it)
                        tripEvent.tripDay = tripDay
                        tripDay.tripEvents?.add(tripEvent)
                    }

                }

                // Result is set only after every step succeeds; on any exception Realm rolls back
                // and rethrows, so the return line is never reached.
                result = Unit as R
            })
        } finally {
            // Closing in finally releases this thread's Realm instance even when the transaction
            // fails.
            realm.close()
        }

        return result!!
    }
}
