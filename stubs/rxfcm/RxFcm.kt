// Stand-in for RxFcm (VictorAlbertos/RxFcm, push through Firebase Cloud Messaging; no registry
// here serves it). There is no Firebase here: the stand-in keeps the device token in memory and
// hands the app's receivers the pushes and token changes it is given through deliver() and
// newToken(), in the way the library does when Firebase calls it.
package rx_fcm.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx_fcm.FcmReceiverData
import rx_fcm.FcmReceiverUIBackground
import rx_fcm.FcmRefreshTokenReceiver
import rx_fcm.Message
import rx_fcm.TokenUpdate
import java.util.UUID

enum class RxFcm {
    Notifications;

    private var application: Application? = null
    private var fcmReceiverData: FcmReceiverData? = null
    private var fcmReceiverUIBackground: FcmReceiverUIBackground? = null
    private var fcmRefreshTokenReceiver: FcmRefreshTokenReceiver? = null

    @Volatile
    private var token: String? = null

    /**
     * Activities of the app between onStart and onStop; with none the app is in the background.
     */
    @Volatile
    private var startedActivities = 0

    /**
     * A new Application is a fresh start of the app: it gets a new device token, as on a first
     * install.
     */
    fun init(application: Application, fcmReceiverData: FcmReceiverData,
             fcmReceiverUIBackground: FcmReceiverUIBackground) {
        this.fcmReceiverData = fcmReceiverData
        this.fcmReceiverUIBackground = fcmReceiverUIBackground
        if (this.application !== application) {
            this.application = application
            startedActivities = 0
            token = UUID.randomUUID().toString()
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityStarted(activity: Activity) {
                    if (this@RxFcm.application === application) startedActivities++
                }

                override fun onActivityStopped(activity: Activity) {
                    if (this@RxFcm.application === application) startedActivities--
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }

    fun onRefreshToken(fcmRefreshTokenReceiver: FcmRefreshTokenReceiver) {
        this.fcmRefreshTokenReceiver = fcmRefreshTokenReceiver
    }

    /**
     * The device token, or null before init.
     */
    fun current(): Observable<String?> = Observable.fromCallable { token }

    /**
     * Delivers a push whose data is [data], as Firebase would: the data receiver gets it on a
     * background thread, and after that, when no activity of the app is started, the
     * UI-background receiver gets it on the main thread. Returns once the data receiver's stream
     * has ended; its errors are logged, as the library does.
     */
    fun deliver(data: Map<String, String?>) {
        val receiver = fcmReceiverData ?: throw IllegalStateException("RxFcm.Notifications.init was not called")
        val payload = Bundle()
        data.forEach { (key, value) -> payload.putString(key, value) }

        receiver.onNotification(Observable.just(Message(payload)).subscribeOn(Schedulers.io()))
                .doOnNext { message ->
                    if (startedActivities <= 0) {
                        fcmReceiverUIBackground?.onNotification(
                                Observable.just(message).observeOn(AndroidSchedulers.mainThread()))
                    }
                }
                .onErrorResumeNext { e ->
                    Log.e("RxFcm", "Error thrown from FcmReceiverData subscription. Cause exception: ${e.message}")
                    Observable.empty()
                }
                .toBlocking()
                .lastOrDefault(null)
    }

    /**
     * Gives the device a new token, as Firebase does when it refreshes it, and hands it to the
     * refresh-token receiver.
     */
    fun newToken(token: String) {
        this.token = token
        val receiver = fcmRefreshTokenReceiver
        if (receiver == null) {
            Log.w("RxFcm", "No FcmRefreshTokenReceiver registered; call RxFcm.Notifications.onRefreshToken")
            return
        }
        receiver.onTokenReceive(Observable.just(TokenUpdate(token)))
    }
}
