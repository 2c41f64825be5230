/*
 * Contract for the trips screen: open a trip's days by ids, and receive loaded user data, which
 * may be null.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.models.User
import com.renbevia.renbevia.core.uibases.BaseUserInteractor

interface TripsInteractor : BaseUserInteractor {
    fun startTripDaysActivity(userId: Long, tripId: Long, tripUserId: Long)

    fun loadedCurrentUserImageUrl(imageUrl: String?)

    fun loadedOtherUser(user: User?)
}
