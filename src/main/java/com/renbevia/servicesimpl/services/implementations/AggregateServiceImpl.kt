/*
 * Exposes app startup data by passing the user id, trip id and each include flag, in the same
 * order, to the aggregate repository and returning its result unchanged.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.servicesimpl.services.AggregateService

class AggregateServiceImpl: BaseServiceImpl(), AggregateService {
    private val repo = RepositoryLocator.aggregateRepository

    /**
     * Each flag selects one part of the startup payload: comments, feed events, trip days, trip
     * data, report or user.
     */
    override fun appStartupData(
        userId: Long,
        tripId: Long,
        includeComments: Boolean,
        includeActivityFeedEvents: Boolean,
        includeTripDays: Boolean,
        includeTripData: Boolean,
        includeTripReport: Boolean,
        includeUser: Boolean
    ) = repo.appStartupData(
        userId,
        tripId,
        includeComments,
        includeActivityFeedEvents,
        includeTripDays,
        includeTripData,
        includeTripReport,
        includeUser
    )
}
