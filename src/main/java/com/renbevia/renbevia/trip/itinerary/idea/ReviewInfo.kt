/*
 * Review summary with nullable header fields, plus a non-null review list and reviewsSource.
 */
package com.renbevia.renbevia.trip.itinerary.idea

class ReviewInfo(
        val webUrl: String?,
        val ratingImageUrl: String?,
        val numberOfReviews: Int?,
        val reviews: List<Review>,
        val reviewsSource: Int
)
