package com.renbevia.renbevia.trip.itinerary.events

import android.view.View

import com.renbevia.renbevia.core.openWebPage

/**
 * Opens the idea's Google Maps link on click
 */
internal class OpenIdeaMapsListener(private val idea: TripIdeaDisplay) : View.OnClickListener {
    override fun onClick(v: View) {
        // googleMapsLink is nullable and is passed unchecked.
        openWebPage(idea.googleMapsLink)
    }
}
