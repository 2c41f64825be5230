/*
 * Starts a phone call to the idea's phone number whenever the bound view is clicked.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.view.View

import com.renbevia.renbevia.core.callPhone

internal class CallIdeaPhoneListener(private val idea: TripIdeaDisplay) : View.OnClickListener {
    override fun onClick(v: View) {
        callPhone(idea.phone)
    }
}
