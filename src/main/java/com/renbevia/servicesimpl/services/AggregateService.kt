/*
 * Declares one startup load for a user and trip; eight flags, all defaulting true, select which
 * data sets it includes.
 */
package com.renbevia.servicesimpl.services

import rx.Observable

interface AggregateService {
    fun appStartupData(userId: Long, tripId: Long, includeComments: Boolean = true, includeActivityFeedEvents: Boolean = true,
                       includeTripDays: Boolean = true, includeTripData: Boolean = true,
                       includeTripReport: Boolean = true, includeUser: Boolean = true): Observable<Unit>
}
