// Stand-in for Google Play services availability (com.google.android.gms:play-services-base): there
// is no Play services app to ask, so the services always count as available and the map is shown.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(context: Context?): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
