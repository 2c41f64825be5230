/*
 * Fetches trips over the network and stores them in Realm, loads them through the base class's
 * database-or-network loader, and offers live queries on the main realm. refreshTrip maps each
 * HTTP response on a background thread into a write transaction that runs parseTripData. getTrip
 * passes refreshTrip to loadDbOrNetwork as its network loader. The monitor methods check for the
 * main thread because they query the shared main realm. The PDF and invite calls go straight to
 * the trip routes.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.monitorAsync
import com.renbevia.repositoriesimpl.extensions.monitorSingleAsync
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.repositories.TripRepository
import com.renbevia.repositoriesimpl.routes.EmailInvite
import com.renbevia.repositoriesimpl.routes.InviteParams
import com.renbevia.repositoriesimpl.routes.TripResponse
import com.renbevia.travefycommon.extensions.asVoid
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap

import io.realm.Realm


import rx.Observable

internal class TripRepositoryImpl(httpClient: RestHttpClient) : BaseRepositoryImpl<Trip>(Trip::class, httpClient), TripRepository {

    companion object {
        /**
         * Must run inside a write transaction, because it calls createObject. It throws if the
         * response has no trip or no users. A new Trip is only created when a TripReport with the
         * same id already exists, and the two are then linked to each other.
         */
        internal fun parseTripData(tripId: Long, tripResponse: TripResponse, realm: Realm) {
            val trip = unwrap(tripResponse.trip).unwrapped ?: throw IllegalArgumentException("trip not found in getTrip json")
            val users = unwrap(tripResponse.users).unwrapped ?: throw IllegalArgumentException("users not found in getTrip json")

            val localTrip = realm.findById(Trip::class, tripId)
            if (localTrip != null) {
                localTrip.mergeWithNetwork(trip, realm)
            } else {
                // If there is no TripReport, the IllegalStateException aborts the surrounding
                // transaction, so nothing from this response is written.
                val localTripReport = unwrap(realm.findById(TripReport::class, tripId)).unwrapped
                                      ?: throw IllegalStateException("Couldn't find TripReport for getTrip")

                val newTrip = realm.createObject(Trip::class.java)
                newTrip.mergeWithNetwork(trip, realm)
                newTrip.tripReport = localTripReport
                localTripReport.trip = newTrip
            }

            for (user in users) {
                // A user with a null id throws here and aborts the whole transaction, including
                // the trip merge done above.
                val id = user.id!!.toLong()
                val localUser = realm.findById(User::class, id)
                if (localUser != null) {
                    localUser.mergeWithNetwork(user, realm)
                } else {
                    val newUser = realm.createObject(User::class.java)
                    newUser.mergeWithNetwork(user, realm)
                }
            }
        }
    }

    override fun refreshTrip(tripId: Long): Observable<Unit> {
        return httpClient.tripRoutes.getTrip(tripId, tripId).map { tripResponse ->
            failOnMainThread("All writes must be done on a background thread")
            // Parse the response inside a write transaction on a fresh background realm
            val realm = Realm.getDefaultInstance()
            // result is set only after parseTripData returns. If it throws, the exception passes
            // through the finally block and reaches the Observable as an error, so result!! is
            // never reached with null.
            var result: Unit? = null
            try {
                realm.executeTransaction(Realm.Transaction {
                    parseTripData(tripId, tripResponse, it)
                    result = Unit
                })
            } finally {
                // Closes the instance from getDefaultInstance even when parsing throws, so each
                // refresh releases its realm.
                realm.close()
            }
            result!!
        }
    }

    override fun getTrip(tripId: Long): Observable<SourcedData<Trip>> {
        // The network loader emits only Unit, so the Trip inside SourcedData cannot come from that
        // loader's value.
        return loadDbOrNetwork(
            tripId,
            networkLoadFunc = { refreshTrip(tripId) },
            fetchType = FetchType.FIRST_SOURCE
        )
    }

    override fun monitorTripAsync(tripId: Long): Observable<Trip?> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        // Matches the single Trip whose id equals tripId and emits null when there is none.
        return where(BaseRepositoryImpl.MainRealm.mainRealm).equalTo("id", tripId).monitorSingleAsync()
    }

    override fun monitorTripUser(tripId: Long): Observable<TripUser?> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        // Filters by TripUser's own id field. monitorTripUsers below filters by its tripId field
        // instead.
        return BaseRepositoryImpl.MainRealm.mainRealm.where(TripUser::class.java).equalTo("id", tripId).monitorSingleAsync()
    }

    override fun monitorTripUsers(tripId: Long): Observable<List<TripUser>> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        return BaseRepositoryImpl.MainRealm.mainRealm.where(TripUser::class.java).equalTo("tripId", tripId).monitorAsync()
    }

    override fun getPdfLink(tripId: Long): Observable<String> {
        // A response with no pdfPath throws here, and the Observable emits that as an error.
        return httpClient.tripRoutes.exportToPdf(tripId).map { pdfLinkResponse ->
            pdfLinkResponse.pdfPath!!
        }
    }

    /**
     * asVoid reduces the reply to Unit, so callers learn only whether the invite succeeded.
     */
    override fun inviteToApp(
        tripId: Long,
        firstName: String,
        lastName: String,
        email: String,
        sendEmail: Boolean,
        customMessage: String
    ): Observable<Unit> =

        httpClient.tripRoutes.inviteToApp(tripId, InviteParams(EmailInvite(email, firstName, lastName), sendEmail, customMessage))
            .asVoid()
}
