/*
 * Keeps local trip reports in step with the server and exposes them as live queries. Reads go
 * through the main Realm and must run on the main thread. Refreshes fetch pages over HTTP, then
 * write inside a transaction on a background Realm instance that is opened and closed for each
 * emission. The full refresh first loads every unarchived page, then every archived page, and only
 * then replaces the user's local list. Each merge goes through mergeWithNetwork, and each new
 * report is linked to its user from both sides.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.monitorAsync
import com.renbevia.repositoriesimpl.extensions.monitorSingleAsync
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.models.delete
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.repositories.TripReportRepository
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap

import io.realm.Realm


import rx.Observable

internal class TripReportRepositoryImpl(
    httpClient: RestHttpClient
) : TripReportRepository, BaseRepositoryImpl<TripReport>(TripReport::class, httpClient) {

    companion object {

        /**
         * Must be called inside a write transaction on the Realm passed in. A report already
         * stored under the same id is merged in place. Otherwise a new object is created and
         * attached to the user, and a missing user throws IllegalStateException. The network
         * report's id must not be null.
         */
        internal fun parseTripReport(userId: Long, networkTripReport: TripReport, realm: Realm) {
            val existing = realm.findById(TripReport::class, networkTripReport.id!!)
            if (existing != null) {
                existing.mergeWithNetwork(networkTripReport, realm)
            } else {
                val existingUser = realm.findById(User::class, userId).unwrap().unwrapped
                checkNotNull(existingUser) {
                    "Couldn't find user for tripReport"
                }

                // The new object is linked in both directions, through its user field and the
                // user's trips list, so queries on "user.id" and on the trips list both find it.
                realm.createObject(TripReport::class.java)
                    .also {
                        it.mergeWithNetwork(networkTripReport, realm)
                        it.user = existingUser
                        existingUser.trips?.add(it)
                    }
            }
        }

    }

    /**
     * Filters through the linked user's id, so only reports attached to a user by the refresh
     * paths appear here.
     */
    override fun monitorTripReports(userId: Long): Observable<List<TripReport>> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        return where(MainRealm.mainRealm)
            .equalTo("user.id", userId)
            .monitorAsync()
    }

    override fun refreshTripReports(
        userId: Long,
        includeTeams: Boolean
    ): Observable<Unit> {
        // The archived fetch starts only after the unarchived one completes, and its results are
        // appended to the same list. The write step therefore sees both sets at once, and archived
        // reports are not treated as removed.
        return refreshTripReports(
            userId, includeTeams, false, null
        )
            .flatMap { networkReports ->
                refreshTripReports(
                    userId, includeTeams, true, null
                )
                    .map { archivedNetworkReports ->
                        networkReports.addAll(archivedNetworkReports)
                        networkReports
                    }
            }
            .map { networkReports ->
                // Writes happen in a transaction on a background realm instance
                failOnMainThread("All writes must be done on a background thread")
                // A separate instance is used because writes are rejected on the main thread. The
                // finally block closes it even if the transaction throws.
                val realm = Realm.getDefaultInstance()
                // Set only at the end of the transaction body. If the transaction fails, its
                // exception propagates before result!! is reached.
                var result: Unit? = null
                try {
                    realm.executeTransaction { transactionRealm ->
                        val existingUser = transactionRealm.findById(User::class, userId).unwrap().unwrapped
                        checkNotNull(existingUser) {
                            "Couldn't find user to link trip reports to"
                        }

                        // Drop local reports the server no longer returns
                        val existingReports = existingUser.trips?.toList()
                        // Compares ids against the full fetched list. For example, local ids 1, 2
                        // and 3 against network ids 2, 3 and 4 unlinks and deletes 1, merges 2 and
                        // 3, and creates 4 in the loop below.
                        existingReports?.forEach { existingReport ->
                            val checkAgainst = networkReports.firstOrNull { existingReport.id!! == it.id!! }
                            if (checkAgainst == null) {
                                existingUser.trips?.remove(existingReport)
                                existingReport.delete()
                            }
                        }

                        // Existing reports are looked up in this user's trips list only, not
                        // across the whole Realm.
                        networkReports.forEach {  reportToSync ->
                            val existingTripReport = existingUser.trips?.find { existingReport -> existingReport.id!! == reportToSync.id!! }
                            if (existingTripReport != null) {
                                existingTripReport.mergeWithNetwork(reportToSync, transactionRealm)
                            } else {
                                transactionRealm.createObject(TripReport::class.java)
                                    .also {
                                        it.mergeWithNetwork(reportToSync, transactionRealm)
                                        it.user = existingUser
                                        existingUser.trips?.add(it)
                                    }
                            }
                        }
                        result = Unit
                    }
                } finally {
                    realm.close()
                }
                result!!
            }
    }

    // Keeps requesting pages until the total reported by the server has been fetched
    private fun refreshTripReports(
        userId: Long,
        includeTeams: Boolean,
        archived: Boolean,
        accumulateWith: MutableList<TripReport>?
    ): Observable<MutableList<TripReport>> {
        // The first call starts with an empty list, so the offset sent to the server equals the
        // number of reports gathered so far.
        val networkReports = accumulateWith ?: mutableListOf()
        return httpClient.tripRoutes
            .getTripReports(networkReports.size, includeTeams, archived)
            .flatMap { response ->
                val networkReportsToSync = response.tripReports.unwrap().unwrapped
                checkNotNull(networkReportsToSync) {
                    "Couldn't find networkReports in trip reports json"
                }

                networkReports.addAll(networkReportsToSync)

                // For example, with a total of 45 and pages of 20, the offsets go 0, 20 and 40.
                // Once 45 reports are gathered the list is emitted and recursion stops.
                val reportsFetchedSofar = networkReports.size
                val totalWaitingToBeFetched = response.meta!!.total!!
                if (reportsFetchedSofar < totalWaitingToBeFetched) {
                    refreshTripReports(userId, includeTeams, archived, networkReports)
                } else {
                    Observable.just(networkReports)
                }
            }
    }

    /**
     * Emits the single report with this id, or null when none is stored.
     */
    override fun monitorTripReportAsync(tripId: Long): Observable<TripReport?> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        return where(MainRealm.mainRealm)
            .equalTo("id", tripId)
            .monitorSingleAsync()
    }

    override fun refreshTripReport(userId: Long, tripId: Long): Observable<Unit> {
        // Writes in the same way as the bulk refresh, but only merges or adds one report. It never
        // deletes reports.
        return httpClient.tripRoutes
            .getTripReport(tripId, tripId)
            .map { networkTripReport ->
                failOnMainThread("All writes must be done on a background thread")
                val realm = Realm.getDefaultInstance()
                var result: Unit? = null
                try {
                    realm.executeTransaction { transactionRealm ->
                        parseTripReport(userId, networkTripReport, transactionRealm)
                        result = Unit
                    }
                } finally {
                    realm.close()
                }
                result!!
            }
    }

    /**
     * Intended to run on the main thread at startup. It picks the recently viewed trip if it is
     * still in the user's list, otherwise the first trip. It returns that trip paired with the id
     * of the TripUser row linking it to this user.
     */
    override fun appStartupOnlyGetBestTripReport(userId: Long): Pair<TripReport, Long>? {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        val existingUser = MainRealm.mainRealm.findById(User::class, userId, true).unwrap().unwrapped
        if (existingUser == null) {
            return null
        }

        val trips = existingUser.trips
        val bestTrip = if (trips == null || trips.isEmpty()) {
            null
        } else {
            trips
                .firstOrNull { it.id == existingUser.recentlyViewedTripId } ?: trips.firstOrNull()
        }

        // Returns null when the user has no trips.
        if (bestTrip == null) {
            return null
        }

        val tripId = bestTrip.id!!

        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        val tripUser = MainRealm.mainRealm
            .where(TripUser::class.java)
            .equalTo("tripId", tripId)
            .equalTo("userId", userId)
            .findFirst()

        // Returns null when no TripUser row links this trip to the user, even though the trip
        // itself was found.
        if (tripUser == null) {
            return null
        }

        return bestTrip to tripUser.id!!
    }

}
