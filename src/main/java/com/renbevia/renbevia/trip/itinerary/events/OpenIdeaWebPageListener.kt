/*
 * Click listener bound to a single trip idea; opening is handed to the shared openWebPage helper.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.view.View

import com.renbevia.renbevia.core.openWebPage

/**
 * Opens the idea's URL on click
 */
internal class OpenIdeaWebPageListener(private val idea: TripIdeaDisplay) : View.OnClickListener {
    override fun onClick(v: View) {
        openWebPage(idea.url)
    }
}
