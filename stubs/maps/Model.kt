// Stand-in for Google Maps (com.google.android.gms:play-services-maps): the value classes the app
// uses.
package com.google.android.gms.maps.model

/**
 * Stores values unchanged, unlike Google Maps, which clamps latitude and wraps longitude.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float, @JvmField val tilt: Float, @JvmField val bearing: Float)

class MarkerOptions {
    internal var position: LatLng? = null
    internal var title: String? = null

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}

class Marker internal constructor(val position: LatLng?, val title: String?)
