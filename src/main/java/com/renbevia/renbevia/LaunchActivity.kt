package com.renbevia.renbevia

import android.app.Activity
import android.os.Bundle
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.renbevia.login.TripPlansLoginActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.renbevia.trips.ProTripsActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isPro
import com.renbevia.travefycommon.isTripPlans
import org.jetbrains.anko.intentFor

/**
 * Where the app starts: it opens the screen for the stored session and finishes. No user goes to
 * sign in; a Pro user to the trip list; any other user to the best trip, or the trip list when
 * there is none.
 */
class LaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val userId = ServiceLocator.userService.appStartupOnlyFindLoggedIn()?.id
        val intent = when {
            userId == null && appFlavor.isTripPlans() ->
                intentFor<TripPlansLoginActivity>("mode" to TripPlansLoginActivity.MODE_NO_TRIP)
            userId == null -> intentFor<LoginActivity>()
            appFlavor.isPro() -> intentFor<ProTripsActivity>("userId" to userId)
            else -> ServiceLocator.tripService.appStartupOnlyGetBestTripReport(userId)?.let {
                TripDaysActivity.defaultIntent(this, userId, it.first.id!!, it.second)
            } ?: intentFor<PersonalTripsActivity>("userId" to userId)
        }
        startActivity(intent)
        finish()
    }
}
