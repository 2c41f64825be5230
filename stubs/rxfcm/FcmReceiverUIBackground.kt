// Stand-in for RxFcm (VictorAlbertos/RxFcm, push through Firebase Cloud Messaging; no registry
// here serves it): the receiver for a push that arrives while no activity of the app is started.
package rx_fcm

import rx.Observable

interface FcmReceiverUIBackground {
    /**
     * The message is observed on the main thread.
     */
    fun onNotification(oMessage: Observable<Message>)
}
