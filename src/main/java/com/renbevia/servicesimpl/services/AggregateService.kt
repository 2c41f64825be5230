package com.renbevia.servicesimpl.services

import rx.Observable

interface AggregateService {
    /**
     * Every flag defaults to true, so a call naming none loads everything.
     */
    fun appStartupData(userId: Long, tripId: Long, loadTrips: Boolean = true, loadUser: Boolean = true,
                       loadTripReports: Boolean = true, loadTripDays: Boolean = true,
                       loadTripUsers: Boolean = true, loadContacts: Boolean = true): Observable<Unit>
}
