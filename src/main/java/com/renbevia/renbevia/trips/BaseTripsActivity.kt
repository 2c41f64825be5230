/*
 * Keeps a live, filtered list of the signed-in user's trip reports flowing to the subclass while
 * the activity is in the foreground. The monitor subscription is opened in onResume and released
 * in onPause, so setTrips from TripsActivityCallbacks only runs between those two calls. refresh
 * hands the service's reload observable to subclasses to subscribe to.
 */
package com.renbevia.renbevia.trips

import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.UserAuthenticatedActivity
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isTripPlans
import rx.Observable
import rx.Subscription

abstract class BaseTripsActivity(layoutId: Int) : UserAuthenticatedActivity(layoutId), TripsActivityCallbacks {

    private val tripService = ServiceLocator.tripService
    /**
     * Held only so onPause can unsubscribe it; each onResume replaces it with a new subscription.
     */
    private var tripsSubscription: Subscription? = null

    override fun onResume() {
        super.onResume()
        tripsSubscription = tripService.monitorTripReports(userId).subscribeOnMainThread({
            // Each report is wrapped together with the current userId before any filtering.
            val trips = it.map { TripReportDisplay(it, userId) }
            // The trip plans flavor only shows trips whose agent has mobile apps
            val tripsFiltered = if (appFlavor.isTripPlans()) {
                    trips.filter { it.hasAgentWithMobileApps }
                }
                else {
                    trips
                }
            setTrips(tripsFiltered)
        })
    }

    override fun onPause() {
        // Unsubscribing before super.onPause means no further setTrips calls reach a paused
        // activity.
        tripsSubscription?.unsubscribe()
        super.onPause()
    }

    protected fun refresh(): Observable<Unit> {
        return tripService.refreshTripReports(userId)
    }
}
