package com.renbevia.repositoriesimpl.repositories

import rx.Observable

interface AggregateRepository {

	/**
	 * Each flag toggles one data set; the call emits only Unit, not the data.
	 */
	fun appStartupData(userId: Long, tripId: Long,
	                   fetchPhotos: Boolean,
	                   fetchTrips: Boolean,
	                   fetchBookings: Boolean,
	                   fetchIdeas: Boolean,
	                   fetchIdeaItems: Boolean,
	                   fetchTripUsers: Boolean): Observable<Unit>
}
