/*
 * Tracks whether the app is in the foreground or background and pushes each change to Rx
 * subscribers. Starting any activity moves the state to foreground. A screen-off broadcast, or a
 * memory trim at or above TRIM_MEMORY_UI_HIDDEN, moves it to background and starts a log upload.
 * The state is one shared field that starts as BACKGROUND. No transitions are seen until setup has
 * registered the callbacks and the receiver with the Application.
 */
package com.renbevia.renbevia.core.managers

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.LogService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.safeSubscribe
import java.util.Collections
import rx.functions.Action0
import rx.Observable
import rx.Subscriber

object AppStateManager : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private var appState: AppState = AppState.BACKGROUND
    private val logService: LogService = ServiceLocator.logService

    private fun setAppState(appState: AppState) {
        this.appState = appState
    }

    /**
     * Holds every live monitorAppState subscriber, and each transition calls onNext on every
     * entry.
     */
    private val subscribers = Collections.synchronizedList(mutableListOf<Subscriber<in AppState>>())

    fun getAppState(): AppState {
        return appState
    }

    fun setup(application: Application) {
        application.registerComponentCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    Intent.ACTION_SCREEN_OFF -> goingToBackground()
                }
            }

        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        application.registerReceiver(receiver, filter)
    }

    fun monitorAppState(): Observable<AppState> {
        var sub: Subscriber<in AppState>? = null
        val obs = Observable.create(object : Observable.OnSubscribe<AppState> {
            override fun call(subscriber: Subscriber<in AppState>) {
                // The current state is emitted before registration, so a new subscriber gets, for
                // example, FOREGROUND at once even if no transition follows.
                subscriber.onNext(getAppState())
                sub = subscriber
                subscribers.add(subscriber)
            }

        })

        // Drop the subscriber from the list when it unsubscribes
        return obs.doOnUnsubscribe(object : Action0 {
            override fun call() {
                // Removes the subscriber captured in call, so the list shrinks again when a stream
                // is unsubscribed.
                sub?.let { subscribers.remove(it) }
            }

        })
    }

    override fun onTrimMemory(level: Int) {
        // TRIM_MEMORY_UI_HIDDEN and every higher level count as leaving the foreground.
        if (level >= Application.TRIM_MEMORY_UI_HIDDEN) {
            goingToBackground()
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
    }

    override fun onLowMemory() {
    }

    internal fun goingToBackground() {
        // Because of this guard, repeated signals such as a screen-off followed by a UI-hidden
        // trim emit and upload only once per transition.
        if (appState != AppState.BACKGROUND) {
            RenbeviaLog.v("AppState=Background")
            appState = AppState.BACKGROUND
            subscribers.forEach {
                it.onNext(AppState.BACKGROUND)
            }

            // Logs are uploaded on each foreground-to-background change, and upload errors are
            // only logged.
            logService.uploadLogs()
                .safeSubscribe(
                    onNext = {
                        RenbeviaLog.v("Uploaded log file ${it.name}")
                    },
                    onError = {
                        RenbeviaLog.v("Error uploading logs $it")
                        it.printStackTrace()
                    },
                    onCompleted = {
                        RenbeviaLog.v("Finished uploading logs.")
                    }
                )
        }
    }

    private fun goingToForeground() {
        if (appState != AppState.FOREGROUND) {
            RenbeviaLog.v("AppState=Foreground")
            appState = AppState.FOREGROUND
            subscribers.forEach {
                it.onNext(AppState.FOREGROUND)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityStarted(activity: Activity?) {
        // Only onActivityStarted signals foreground, and the other activity hooks do nothing, so
        // background is detected only through the screen-off broadcast and onTrimMemory.
        goingToForeground()
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    override fun onActivityResumed(activity: Activity?) {

    }
}
