// Stand-in for Google Maps (com.google.android.gms:play-services-maps): keeps the camera position and
// the markers it is given; nothing is drawn.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)
        private set

    val markers = ArrayList<Marker>()

    /** The zoom of street level, the closest the map zooms in. */
    val maxZoomLevel: Float = 21f

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.cameraPosition
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position, options.title)
        markers.add(marker)
        return marker
    }
}
