// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk-base, a support-chat
// service whose SDK cannot run here): only the calls the app makes. It talks to no service: it
// keeps the app id, the registered user and the requests made of it in memory.
package io.intercom.android.sdk

import android.app.Application
import android.util.Log
import io.intercom.android.sdk.identity.Registration

class Intercom private constructor(val apiKey: String, val appId: String) {

    /**
     * The user registered last, or null when none is (after reset).
     */
    var registration: Registration? = null
        private set

    var conversationsListDisplayed = 0
        private set

    var pushMessagesHandled = 0
        private set

    fun registerIdentifiedUser(registration: Registration) {
        this.registration = registration
    }

    /**
     * Logs the user out of Intercom.
     */
    fun reset() {
        registration = null
    }

    /**
     * Opens the conversation of an Intercom push the app was opened from; the stand-in receives
     * no Intercom pushes, so there is never one to open.
     */
    fun handlePushMessage() {
        pushMessagesHandled++
    }

    fun displayConversationsList() {
        conversationsListDisplayed++
        Log.i("Intercom", "Conversations list requested for app $appId")
    }

    companion object {
        private var instance: Intercom? = null

        @JvmStatic
        @Synchronized
        fun initialize(application: Application, apiKey: String, appId: String) {
            instance = Intercom(apiKey, appId)
        }

        @JvmStatic
        @Synchronized
        fun client(): Intercom =
                instance ?: throw IllegalStateException("Please call Intercom.initialize() before requesting the client.")
    }
}
