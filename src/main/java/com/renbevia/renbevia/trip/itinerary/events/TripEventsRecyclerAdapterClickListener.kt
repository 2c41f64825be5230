package com.renbevia.renbevia.trip.itinerary.events

import android.view.View

/**
 * Hands the idea to the adapter's callbacks when clicked. The clicked view is not used.
 */
internal class TripEventsRecyclerAdapterClickListener(private val idea: TripIdeaDisplay,
                                                     private val holder: TripEventsRecyclerAdapter.ViewHolder,
                                                     private val adapter: TripEventsRecyclerAdapter,
                                                     private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.callbacks.viewAttachment(idea)
    }
}
