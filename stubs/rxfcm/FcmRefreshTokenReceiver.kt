// Stand-in for RxFcm (VictorAlbertos/RxFcm, push through Firebase Cloud Messaging; no registry
// here serves it): the receiver told when the device token changes.
package rx_fcm

import rx.Observable

interface FcmRefreshTokenReceiver {
    fun onTokenReceive(oTokenUpdate: Observable<TokenUpdate>)
}
