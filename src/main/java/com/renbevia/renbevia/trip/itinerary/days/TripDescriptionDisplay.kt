/*
 * Carries the price, description and secondary logo URL for the trip description row.
 */
package com.renbevia.renbevia.trip.itinerary.days

data class TripDescriptionDisplay(
    val price: String?,
    val description: String?,
    var secondaryLogoUrl: String?
)
