/*
 * Registers and unregisters this device's FCM token with the server through the push repository.
 * registerIfNecessary reads the current token only in chat-enabled flavors. It passes that token
 * to updateTokenWithServer, which subscribes to the registration itself.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.repositories.PushRepository
import com.renbevia.servicesimpl.services.PushService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.safeSubscribe
import com.renbevia.travefycommon.hasChat
import com.renbevia.travefycommon.isTripPlans
import rx.Observable
import rx_fcm.internal.RxFcm

class PushServiceImpl : BaseServiceImpl(), PushService {
    private val repo = RepositoryLocator.pushRepository

    override fun registerIfNecessary(tripId: Long?) {
        if (appFlavor.hasChat) {
            // Assumes the current token is non-null.
            RxFcm.Notifications.current().safeSubscribe({ updateTokenWithServer(it!!, tripId) })
        }
    }

    override fun updateTokenWithServer(token: String, tripId: Long?) {
        // TripPlans needs a trip id to register, while other flavors may register with a null
        // tripId.
        if (tripId == null && appFlavor.isTripPlans()) {
            RenbeviaLog.w("No currentTripId in the TripPlans app. Can't register for pushes")
            return
        }

        repo.registerToken(token, tripId).safeSubscribe()
    }

    /**
     * Emits nothing when there is no current token.
     */
    override fun unregister(): Observable<Unit> = RxFcm.Notifications.current().filterOutNulls().flatMap { repo.unregisterToken(it) }
}
