/*
 * Holds one review's fields, any of which may be null, for display.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import java.util.Date

class Review(
        val text: String?,
        val publishedDate: Date?,
        val rating: Int?,
        val title: String?,
        val ratingImageUrl: String?,
        val username: String?,
        val url: String?
)
