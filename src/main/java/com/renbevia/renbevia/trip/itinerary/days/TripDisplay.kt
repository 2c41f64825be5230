package com.renbevia.renbevia.trip.itinerary.days

import com.renbevia.repositoriesimpl.models.AgentDisplayProfile
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.imageUrlOrDefault

/**
 * Holds the display data of a trip.
 */
class TripDisplay(
    trip: Trip?,
    val name: String? = trip?.name,
    val imageUrl: String? = trip?.imageUrlOrDefault,
    val hostId: Long? = trip?.hostId,
    val inviteMessage: String? = trip?.inviteMessage,
    val publishingStatus: Int? = trip?.publishingStatus,
    var agentDisplayProfile: AgentDisplayProfile? = trip?.agentDisplayProfile,
    var secondaryLogoUrl: String? = trip?.secondaryLogoUrl
)
