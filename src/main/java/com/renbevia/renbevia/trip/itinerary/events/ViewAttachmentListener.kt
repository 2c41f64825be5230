/*
 * On a click, passes its idea to viewAttachment on the events adapter's callbacks; the listener
 * holds no other state.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.view.View

internal class ViewAttachmentListener(private val idea: TripIdeaDisplay,
                                      private val adapter: TripEventsRecyclerAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.callbacks.viewAttachment(idea)
    }
}
