package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.servicesimpl.services.AggregateService

class AggregateServiceImpl: BaseServiceImpl(), AggregateService {
    private val repo = RepositoryLocator.aggregateRepository

    /**
     * This passes its arguments straight through. The six flags are all Boolean, so a swapped
     * argument would still compile, and the order must match the repository's.
     */
    override fun appStartupData(
        userId: Long,
        tripId: Long,
        refreshTrips: Boolean,
        refreshTripUser: Boolean,
        refreshTripUserMeta: Boolean,
        refreshTripUserInvite: Boolean,
        refreshTripUserInviteSent: Boolean,
        refreshTripUserInviteCode: Boolean
    ) = repo.appStartupData(
        userId,
        tripId,
        refreshTrips,
        refreshTripUser,
        refreshTripUserMeta,
        refreshTripUserInvite,
        refreshTripUserInviteSent,
        refreshTripUserInviteCode
    )
}
