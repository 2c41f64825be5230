/*
 * Declares trip report lookups: a single-trip nullable stream, a per-user list stream and
 * Unit-only refreshes.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.TripReport
import rx.Observable

interface TripReportRepository {

	/**
	 * Returns its result directly rather than through an Observable, as a nullable Pair of a
	 * TripReport and a Long.
	 */
	fun appStartupOnlyGetBestTripReport(userId: Long): Pair<TripReport, Long>?

	fun monitorTripReportAsync(tripId: Long): Observable<TripReport?>

	fun refreshTripReport(userId: Long, tripId: Long): Observable<Unit>

	/**
	 * includeTeams is false when omitted.
	 */
	fun refreshTripReports(userId: Long, includeTeams: Boolean = false): Observable<Unit>

	fun monitorTripReports(userId: Long): Observable<List<TripReport>>
}
