/*
 * Passes trip-day refresh and monitoring calls straight through to the trip-day repository taken
 * from RepositoryLocator, adding no logic; each method returns what the repository returns.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.servicesimpl.services.TripDayService

class TripDayServiceImpl : BaseServiceImpl(), TripDayService {
    private val tripDayRepo = RepositoryLocator.tripDayRepository
    override fun refreshTripDays(tripId: Long) = tripDayRepo.refreshTripDays(tripId)

    override fun monitorTripDays(tripId: Long) = tripDayRepo.monitorTripDays(tripId)

    override fun monitorTripDayAsync(tripId: Long) = tripDayRepo.monitorTripDayAsync(tripId)
}
