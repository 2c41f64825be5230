/*
 * Declares one startup call that takes user and trip ids plus one Boolean per data kind, comments
 * through user, and emits only Unit.
 */
package com.renbevia.repositoriesimpl.repositories

import rx.Observable

interface AggregateRepository {

	fun appStartupData(userId: Long, tripId: Long,
	                   comments: Boolean,
	                   activityFeedEvents: Boolean,
	                   tripDays: Boolean,
	                   tripData: Boolean,
	                   tripReport: Boolean,
	                   user: Boolean): Observable<Unit>
}
