package com.renbevia.renbevia.trip.itinerary.events

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * Needed to choke scrolling into the photos when in the list
 */
class PhotosLayoutManager(private val holder: TripEventsRecyclerAdapter.ViewHolder,
                          context: Context,
                          orientation: Int,
                          reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Horizontal scrolling of the photos list is allowed only while the holder's flag is true.
     * Vertical scrolling keeps the default behaviour.
     */
    override fun canScrollHorizontally(): Boolean {
        return holder.canScrollPhotosHorizontally
    }

}
