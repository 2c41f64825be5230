// Stand-in for Google Maps (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val cameraPosition: CameraPosition)

object CameraUpdateFactory {
    /**
     * Needs no map initialized first, unlike Google Maps, where CameraUpdateFactory throws until
     * then.
     */
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate(cameraPosition)
}
