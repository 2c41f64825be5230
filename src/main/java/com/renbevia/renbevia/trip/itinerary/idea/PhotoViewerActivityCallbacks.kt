package com.renbevia.renbevia.trip.itinerary.idea

/**
 * Implemented by PhotoViewerActivity, which reads both values from its launch intent extras.
 */
interface PhotoViewerActivityCallbacks {
    val startIndex: Int

    val photoViewerListDisplay: PhotoViewerListDisplay
}
