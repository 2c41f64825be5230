/*
 * Holds the optional details shown for a trip idea: address, description, category, price tier,
 * menu link, rating and opening hours. Any of them may be null.
 */
package com.renbevia.renbevia.trip.itinerary.idea

internal class AttributeInfo(
    address: String?,
    description: String?,
    categoryDisplay: String?,
    priceTier: Int?,
    menuUrl: String?,
    rating: Rating?,
    hours: List<Hours>?
) {
    val address: String? = address
    val description: String? = description
    val categoryDisplay: String? = categoryDisplay
    val priceTier: Int? = priceTier
    val menuUrl: String? = menuUrl
    val rating: Rating? = rating
    val hours: List<Hours>? = hours
}
