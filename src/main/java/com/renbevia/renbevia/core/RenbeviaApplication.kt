package com.renbevia.renbevia.core

import android.app.Application
import android.content.Context
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.managers.AppFcmReceiverData
import com.renbevia.renbevia.core.managers.AppFcmReceiverUIBackground
import com.renbevia.renbevia.core.managers.AppStateManager
import com.renbevia.renbevia.core.managers.RefreshTokenReceiver
import com.renbevia.repositoriesimpl.DatabaseManager
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.globalContext
import com.renbevia.travefycommon.isBeta
import com.renbevia.travefycommon.isDebug
import com.squareup.leakcanary.LeakCanary
import hotchemi.android.rate.AppRate
import com.squareup.leakcanary.RefWatcher
import rx_fcm.internal.RxFcm

/**
 * Sets the process-wide values everything else reads (globalContext, isBeta, isDebug) before any
 * other setup, since the lazy values in Constants read them.
 */
open class RenbeviaApplication : Application() {

    companion object {
        fun getRefWatcher(context: Context?): RefWatcher {
            return (context?.applicationContext as RenbeviaApplication).refWatcher
        }
    }

    private var refWatcher: RefWatcher = RefWatcher.DISABLED

    override fun onCreate() {
        super.onCreate()
        // The heap analysis runs in its own process, which must not set up the app.
        if (LeakCanary.isInAnalyzerProcess(this)) return
        refWatcher = LeakCanary.install(this)

        globalContext = this
        // Filled in by the build for each flavour and build type.
        isBeta = resources.getBoolean(R.bool.is_beta)
        isDebug = resources.getBoolean(R.bool.is_debug)

        DatabaseManager.setup(this)
        AppStateManager.setup(this)
        ServiceLocator.intercomService.init(this)

        RxFcm.Notifications.init(this, AppFcmReceiverData(), AppFcmReceiverUIBackground())
        RxFcm.Notifications.onRefreshToken(RefreshTokenReceiver())

        // ProTripsActivity and TripDaysActivity ask for the rating dialog on each start.
        AppRate.with(this).monitor()
    }
}
