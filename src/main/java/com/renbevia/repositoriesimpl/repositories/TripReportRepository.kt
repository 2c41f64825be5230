package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.TripReport
import rx.Observable

interface TripReportRepository {

	/**
	 * Blocking rather than an Observable; callers must handle a null result.
	 */
	fun appStartupOnlyGetBestTripReport(tripId: Long): Pair<TripReport, Long>?

	fun monitorTripReportAsync(tripId: Long): Observable<TripReport?>

	fun refreshTripReport(tripId: Long, tripReportId: Long): Observable<Unit>

	/**
	 * isRefresh is false when omitted.
	 */
	fun refreshTripReports(tripId: Long, isRefresh: Boolean = false): Observable<Unit>

	fun monitorTripReports(tripId: Long): Observable<List<TripReport>>
}
