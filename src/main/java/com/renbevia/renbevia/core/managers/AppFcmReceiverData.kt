/*
 * Logs each incoming FCM data message, drops those whose app_id matches the Intercom app ID, and
 * parses the rest into a PushNotification. It then, on the main thread, either shows a comment
 * notification or reports an unsupported type. Apart from these side effects, the stream is
 * returned unchanged, so every message still reaches downstream subscribers, including ignored
 * ones.
 */
package com.renbevia.renbevia.core.managers

import android.os.Handler
import android.os.Looper
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.IntercomService
import com.renbevia.renbevia.core.extensions.serializedContents
import com.renbevia.renbevia.core.models.PushNotification
import com.renbevia.renbevia.core.models.PushType
import com.renbevia.renbevia.core.notifications.addCommentNotification
import com.renbevia.renbevia.core.notifications.NotificationUtility
import com.renbevia.travefycommon.RenbeviaLog
import rx.functions.Action1
import rx.Observable
import rx_fcm.FcmReceiverData
import rx_fcm.Message

/**
 * FCM receiver for data notifications.
 */
class AppFcmReceiverData : FcmReceiverData {
    private val intercomService: IntercomService = ServiceLocator.intercomService

    /** Handles each incoming data message as it passes through the stream. */
    override fun onNotification(oMessage: Observable<Message>): Observable<Message> {
        return oMessage.doOnNext(object : Action1<Message> {
            override fun call(message: Message) {
                val bundle = message.payload()
                RenbeviaLog.v("[PushNotifications] Message=[${bundle?.serializedContents()}]")

                // Ignore Intercom notifications
                if (bundle?.getString("app_id") == intercomService.intercomAppId) return

                // Handle push notifications
                val notification = PushNotification.create(bundle)
                // A payload that cannot be parsed is reported and skipped, and nothing is posted
                // to the main thread for it.
                if (notification == null) {
                    RenbeviaLog.reportException(IllegalArgumentException("Invalid PushNotification"))
                    return
                }

                // switch over to main looper
                Handler(Looper.getMainLooper()).post {
                    // Types other than UNSUPPORTED and COMMENT fall into the empty else branch and
                    // produce no notification.
                    when (notification.type) {

                        PushType.UNSUPPORTED ->
                            RenbeviaLog.reportException(IllegalArgumentException("Unsupported PushNotification"))

                        PushType.COMMENT ->
                            NotificationUtility.addCommentNotification(notification)

                        else -> {
                        }
                    }
                }
            }
        })
    }
}
