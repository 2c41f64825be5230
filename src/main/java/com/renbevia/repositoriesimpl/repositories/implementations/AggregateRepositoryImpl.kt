/*
 * Stores the bundle fetched at app start from one request, writing every part in a single write
 * transaction. Each flag both asks the server for a part and decides whether that part is parsed,
 * so a part is stored only when it was requested and came back non-null. Parsing is handed to each
 * repository's companion parser with the same realm.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.repositories.AggregateRepository

import rx.Observable

class AggregateRepositoryImpl(httpClient: RestHttpClient): BaseRepositoryImpl<Trip>(Trip::class, httpClient), AggregateRepository {
    override fun appStartupData(userId: Long, tripId: Long, comments: Boolean, activityFeedEvents: Boolean, tripDays: Boolean, tripData: Boolean, tripReport: Boolean, user: Boolean): Observable<Unit> {
        return httpClient.aggregateRoutes.appStartupData(tripId, comments, activityFeedEvents, tripDays, tripData, tripReport, user).map { response ->
            writeTransaction { realm ->
                if (user && response.user != null) UserRepositoryImpl.parseUser(response.user, realm)
                // userId is not sent in the request. It is used only here, when parsing the trip
                // report.
                if (tripReport && response.tripReport != null) TripReportRepositoryImpl.parseTripReport(userId, response.tripReport, realm)
                if (tripData && response.tripData != null) TripRepositoryImpl.parseTripData(tripId, response.tripData, realm)
                if (tripDays && response.tripDays != null) TripDayRepositoryImpl.parseTripDays(tripId, response.tripDays, realm)
                if (comments && response.comments != null) CommentRepositoryImpl.parseComments(response.comments, realm)
                // Parsed last, after trip data. parseActivityFeedEvents throws
                // IllegalStateException for non-empty events when the trip is absent, and the
                // exception cancels the whole transaction, including the parts written above.
                if (activityFeedEvents && response.activityFeedEvents != null) ActivityFeedEventRepositoryImpl.parseActivityFeedEvents(tripId, response.activityFeedEvents, realm)
            }
        }
    }
}
