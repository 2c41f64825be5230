package com.renbevia.renbevia.trip.itinerary.events

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * Needed to choke scrolling into the ideas when in the list
 */
class IdeasLayoutManager(private val holder: TripEventsRecyclerAdapter.ViewHolder,
                         context: Context,
                         orientation: Int,
                         reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Horizontal scrolling of the ideas list is allowed only while the holder's flag is true.
     * Vertical scrolling keeps the default behaviour.
     */
    override fun canScrollHorizontally(): Boolean {
        return holder.canScrollIdeasHorizontally
    }
}
