package com.renbevia.renbevia.core.managers

import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.Observable
import rx_fcm.FcmReceiverUIBackground
import rx_fcm.Message

/**
 * FCM receiver for notifications that reach the app while its UI is in the background.
 */
class AppFcmReceiverUIBackground : FcmReceiverUIBackground {

    /**
     * Each message is subscribed to and discarded, so nothing is shown in the background.
     */
    override fun onNotification(oMessage: Observable<Message>) {
        // Ignore
        oMessage.safeSubscribe(
            onNext = { }
        )
    }
}
