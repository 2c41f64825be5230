/*
 * Wraps a photo list so the whole set can be serialized as one value.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import java.io.Serializable

internal class PhotoInfo(photos: List<Photo>) : Serializable {
    val photos = photos
}
