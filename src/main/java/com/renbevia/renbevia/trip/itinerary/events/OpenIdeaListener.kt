/*
 * On click, starts the trip idea screen through the adapter's context, passing the idea's id as
 * the extra named tripIdeaId.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.view.View

import com.renbevia.renbevia.trip.itinerary.idea.TripIdeaActivity

import org.jetbrains.anko.startActivity

internal class OpenIdeaListener(private val idea: TripIdeaDisplay,
                                private val adapter: TripIdeasRecyclerAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.context.startActivity<TripIdeaActivity>("tripIdeaId" to idea.id)
    }
}
