/*
 * One viewer image: a URL plus an optional HTML attribution, built from an idea Photo or from an
 * event image, which gets none.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.renbevia.trip.itinerary.events.TripEventImageDisplay
import java.io.Serializable

class PhotoViewerDisplay(val imageUrl: String, val htmlAttribution: String?) : Serializable {
    internal constructor(photo: Photo) : this (photo.imageUrl, photo.htmlAttribution)
    internal constructor(photo: TripEventImageDisplay) : this (photo.imageUrl, null)
}
