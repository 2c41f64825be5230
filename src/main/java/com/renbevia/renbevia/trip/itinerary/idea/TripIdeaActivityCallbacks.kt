package com.renbevia.renbevia.trip.itinerary.idea

/**
 * Implemented by TripIdeaActivity, which reads the id from its launch intent.
 */
interface TripIdeaActivityCallbacks {
    val tripIdeaId: Long
}
