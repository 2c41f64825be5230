/*
 * Holds an optional rating value and its optional scale maximum.
 */
package com.renbevia.renbevia.trip.itinerary.idea

class Rating(
        val rating: Double?,
        val maxRating: Int?
)
