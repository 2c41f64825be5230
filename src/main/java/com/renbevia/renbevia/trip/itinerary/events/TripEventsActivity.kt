/*
 * Hosts the trip events screen for a single trip day, exposing the day id and title from its
 * launch intent through TripEventsActivityCallbacks.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.os.Bundle

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity

class TripEventsActivity : TripAuthenticatedActivity(R.layout.tripevents_activity),
        TripEventsActivityCallbacks {

    override var translucentStatusBar = false

    override val tripDayId: Long
        get() {
            // The -1 default marks a missing extra, so a real id of -1 is rejected as well; the
            // value is read from the intent again on each access.
            val tripDayId = intent?.getLongExtra("tripDayId", -1L)
            if (tripDayId == null || tripDayId == -1L) {
                throw IllegalArgumentException(
                        "TripEventsActivity requires a tripDayId extra of type Long")
            }

            return tripDayId
        }

    override val dayTitle: String
        get() = intent!!.getStringExtra("title")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing title extra fails here, since dayTitle declares a non-null String.
        if (intent?.getStringExtra("title") == null) {
            throw IllegalArgumentException(
                    "TripEventsActivity requires a title extra of type String")
        }
    }

}
