// Stand-in for RxFcm (VictorAlbertos/RxFcm, push through Firebase Cloud Messaging; no registry
// here serves it): the receiver that updates the data models when a push arrives.
package rx_fcm

import rx.Observable

interface FcmReceiverData {
    /**
     * Called on a background thread with the arriving message; must return the given observable
     * with the update applied (doOnNext). The UI receivers are called only after it emits.
     */
    fun onNotification(oMessage: Observable<Message>): Observable<Message>
}
