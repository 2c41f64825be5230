/*
 * Serializable wrapper for the photo list the viewer pages through.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import java.io.Serializable

class PhotoViewerListDisplay(
        val photos: List<PhotoViewerDisplay>
) : Serializable
