/*
 * Callbacks the trip-list presenter uses to open a trip's days and to deliver a loaded user.
 */
package com.renbevia.renbevia.trips

import com.renbevia.renbevia.core.uibases.BaseUserInteractor

interface ProTripsInteractor : BaseUserInteractor {
  fun startTripDaysActivity(userId: Long, tripId: Long, tripUserId: Long)

  fun loadedOtherUser(userId: Long, userName: String?)
}
