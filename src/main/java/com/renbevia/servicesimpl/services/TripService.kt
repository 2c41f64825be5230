/*
 * Declares trip access: synchronous picks of a default or best TripReport, monitor methods
 * streaming trips, users and reports, Unit refreshes, and Observables resolving links or a trip
 * user id.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.User
import rx.Observable

interface TripService {
    /**
     * Null for an empty list.
     */
    fun getDefaultTrip(user: User, tripReports: List<TripReport>): TripReport?

    fun monitorTripAsync(tripId: Long): Observable<Trip?>
    fun monitorTripUsers(tripId: Long): Observable<List<TripUser>>
    fun monitorTripReports(userId: Long): Observable<List<TripReport>>
    fun monitorTripReportAsync(tripId: Long): Observable<TripReport?>
    /**
     * Takes a tripUserId, not a tripId; getTripUserIdAsync resolves one from trip and user ids.
     */
    fun monitorTripUser(tripUserId: Long): Observable<TripUser?>

    /**
     * userId may be null; the result comes back synchronously and is null when there is none.
     */
    fun appStartupOnlyGetBestTripReport(userId: Long?): Pair<TripReport, Long>?
    fun refreshTrip(tripId: Long): Observable<Unit>
    /**
     * Refreshing one report needs both the user and trip ids, while refreshTripReports takes only
     * the user.
     */
    fun refreshTripReport(userId: Long, tripId: Long): Observable<Unit>
    fun refreshTripReports(userId: Long): Observable<Unit>
    /**
     * Invite takes name, email, a cc flag and a message, emitting only Unit.
     */
    fun inviteToApp(tripId: Long, firstName: String,
                    lastName: String,
                    email: String,
                    ccOnInvite: Boolean,
                    customMessage: String): Observable<Unit>

    fun getShareableLink(tripId: Long): Observable<String>
    fun getPdfLink(tripId: Long): Observable<String>
    fun getTripUserIdAsync(tripId: Long, userId: Long): Observable<Long>
    fun getInviteLink(tripId: Long): Observable<String>
    fun setCurrentTripId(userId: Long, tripId: Long): Observable<Unit>

}
