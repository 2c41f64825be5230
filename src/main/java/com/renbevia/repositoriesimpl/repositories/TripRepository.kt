/*
 * Declares per-trip operations: nullable trip-user and trip streams, a trip-user list, a Unit-only
 * refresh, a SourcedData fetch, a PDF link and an invitation.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.repositories.implementations.SourcedData
import rx.Observable

interface TripRepository {

	fun monitorTripUser(tripId: Long): Observable<TripUser?>

	fun monitorTripUsers(tripId: Long): Observable<List<TripUser>>

	fun monitorTripAsync(tripId: Long): Observable<Trip?>

	fun refreshTrip(tripId: Long): Observable<Unit>

	/**
	 * Wraps the Trip in SourcedData, while monitorTripAsync emits a bare nullable Trip.
	 */
	fun getTrip(tripId: Long): Observable<SourcedData<Trip>>

	/**
	 * @return url of generated PDF
	 */
	fun getPdfLink(tripId: Long): Observable<String>

	/**
	 * All six arguments are non-null, so callers must supply customMessage even when it is empty.
	 */
	fun inviteToApp(tripId: Long,
	                firstName: String,
	                lastName: String,
	                email: String,
	                sendEmail: Boolean,
	                customMessage: String): Observable<Unit>
}
