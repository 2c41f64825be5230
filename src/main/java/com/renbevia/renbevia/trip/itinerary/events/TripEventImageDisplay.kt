/*
 * Holds one event image's URLs; the thumbnail falls back to the full image URL, and a null
 * imageUrl throws NullPointerException in either default.
 */
package com.renbevia.renbevia.trip.itinerary.events

import com.renbevia.repositoriesimpl.models.TripEventImage

class TripEventImageDisplay(

        tripEventImage: TripEventImage,

        val imageUrl: String = tripEventImage.imageUrl!!,
        val imageThumbnailUrl: String = tripEventImage.imageThumbnailUrl ?: tripEventImage.imageUrl!!

)
