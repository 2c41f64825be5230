/*
 * Connects the app to the Intercom SDK, but only in pro flavors. init starts Intercom, and
 * setUserId either registers the given user or resets the client.
 */
package com.renbevia.servicesimpl.services.implementations

import android.app.Application
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.services.IntercomService
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isPro
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration

class IntercomServiceImpl : BaseServiceImpl(), IntercomService {
    companion object {
        @JvmField
        val AppId = "YOUR_INTERCOM_APP_ID"
    }

    override val intercomAppId: String
        get() = AppId

    override fun init(application: Application) {
        // In non-pro flavors Intercom is never initialised, and setUserId does nothing either.
        if (appFlavor.isPro()) {
            Intercom.initialize(application, "YOUR_INTERCOM_API_KEY", AppId)
        }
    }

    override fun setUserId(user: User?) {
        if (appFlavor.isPro()) {
            // A null user resets the client. Otherwise the user is registered by id, with username
            // as the email, or an empty email when username is null. user.id must be non-null
            // here.
            if (user == null) {
                Intercom.client().reset()
            } else {
                val registration = Registration()
                        .withUserId(user.id!!.toString())
                        .withEmail(user.username ?: "")
                Intercom.client().registerIdentifiedUser(registration)
            }
        }
    }
}
