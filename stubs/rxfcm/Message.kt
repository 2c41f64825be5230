// Stand-in for RxFcm (VictorAlbertos/RxFcm, push through Firebase Cloud Messaging; no registry
// here serves it): a received push, holding the data of the push as a Bundle.
package rx_fcm

import android.os.Bundle

class Message(private val payload: Bundle) {
    fun payload(): Bundle = payload
}
