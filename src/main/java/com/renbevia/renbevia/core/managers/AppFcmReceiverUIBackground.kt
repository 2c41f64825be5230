package com.renbevia.renbevia.core.managers

import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.c_2
import rx_fcm.b_2
import rx_fcm.e

/**
 * FCM receiver for notifications that reach the app while its UI is in the background.
 */
class AppFcmReceiverUIBackground : b_2 {

    /**
     * Each message is subscribed to and discarded, so nothing is shown in the background.
     */
    override fun onNotification(oMessage: c_2<e>) {
        // Ignore
        oMessage.safeSubscribe(
            onNext = { }
        )
    }
}
