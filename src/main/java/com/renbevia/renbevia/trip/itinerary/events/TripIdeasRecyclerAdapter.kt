package com.renbevia.renbevia.trip.itinerary.events

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.canMakeCalls
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.toVisibleOrGone

/**
 * The strip of idea cards inside an event row. A card opens the idea; its buttons open the map,
 * dial the phone or open the website, each shown only when the idea has that value.
 */
class TripIdeasRecyclerAdapter(val context: Context) : RecyclerView.Adapter<IdeaViewHolder>() {

    var ideas: List<TripIdeaDisplay> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = ideas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            IdeaViewHolder(parent.inflate(R.layout.tripevents_idea_listitem) as ViewGroup)

    override fun onBindViewHolder(holder: IdeaViewHolder, position: Int) {
        val idea = ideas[position]

        holder.textViewTitle.text = idea.name
        holder.imageViewBackground.loadUrl(idea.imageUrl)

        holder.buttonMaps.toVisibleOrGone { !idea.googleMapsLink.isNullOrBlank() }
        holder.buttonCall.toVisibleOrGone { !idea.phone.isNullOrBlank() && canMakeCalls() }
        holder.buttonWebsite.toVisibleOrGone { !idea.url.isNullOrBlank() }

        holder.buttonMaps.setOnClickListener(OpenIdeaMapsListener(idea))
        holder.buttonCall.setOnClickListener(CallIdeaPhoneListener(idea))
        holder.buttonWebsite.setOnClickListener(OpenIdeaWebPageListener(idea))
        holder.itemView.setOnClickListener(OpenIdeaListener(idea, this))
    }
}
