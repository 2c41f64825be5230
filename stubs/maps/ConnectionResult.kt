// Stand-in for Google Play services (com.google.android.gms:play-services-basement).
package com.google.android.gms.common

class ConnectionResult private constructor() {
    companion object {
        const val SUCCESS = 0
    }
}
