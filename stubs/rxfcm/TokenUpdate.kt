// Stand-in for RxFcm (VictorAlbertos/RxFcm, push through Firebase Cloud Messaging; no registry
// here serves it): the new device token handed to the refresh-token receiver.
package rx_fcm

class TokenUpdate(val token: String)
