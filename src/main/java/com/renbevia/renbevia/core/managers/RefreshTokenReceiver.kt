/*
 * Sends each refreshed FCM token to the server through pushService, together with whatever value
 * the shared currentTripId holds at that moment.
 */
package com.renbevia.renbevia.core.managers

import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.IntercomService
import com.renbevia.servicesimpl.services.PushService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.Observable
import rx_fcm.FcmRefreshTokenReceiver
import rx_fcm.TokenUpdate

class RefreshTokenReceiver : FcmRefreshTokenReceiver {
    private val pushService: PushService = ServiceLocator.pushService
    private val intercomService: IntercomService = ServiceLocator.intercomService

    companion object {
        /**
         * Trip ID sent to the server along with the push token. Null if none.
         */
        var currentTripId: Long? = null
    }

    override fun onTokenReceive(oTokenUpdate: Observable<TokenUpdate>) {
        // A null token is logged and not sent, and the trip ID is read when each token arrives
        // rather than at subscription.
        oTokenUpdate.safeSubscribe(
            onNext = {
                val token = it.token
                RenbeviaLog.i("GCM ID=$token")
                token?.let {
                    pushService.updateTokenWithServer(it, currentTripId)
                }
            }
        )
    }
}
