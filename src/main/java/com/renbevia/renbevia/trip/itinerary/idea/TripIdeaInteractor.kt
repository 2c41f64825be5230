/*
 * Defines the view the trip idea presenter drives: one nullable update per screen section, a
 * signal that refreshing has ended, and the id of the idea shown.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.renbevia.core.uibases.BaseTripInteractor

internal interface TripIdeaInteractor : BaseTripInteractor {
    fun updateHeaderInfo(data: HeaderInfo?)
    fun updateButtonInfo(data: ButtonInfo?)

    fun updateMapsInfo(data: MapsInfo?)
    fun updatePhotoInfo(data: PhotoInfo?)
    fun updateReviewInfo(data: ReviewInfo?)
    fun updateAttributeInfo(data: AttributeInfo?)

    fun endRefreshing()

    fun getTripIdeaId(): Long
}
