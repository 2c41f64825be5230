/*
 * Exposes the trip day id and title that TripEventsActivity reads from its launch intent.
 */
package com.renbevia.renbevia.trip.itinerary.events

interface TripEventsActivityCallbacks {

    val tripDayId: Long

    val dayTitle: String

}
