/*
 * Shows an event's photos as thumbnails from the list held in photos. Each bound row loads its
 * thumbnail and gets a click listener that opens the photo viewer with every photo of the list,
 * starting at that row.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.trip.itinerary.idea.PhotoViewerActivity
import com.renbevia.renbevia.trip.itinerary.idea.PhotoViewerDisplay
import com.renbevia.renbevia.trip.itinerary.idea.PhotoViewerListDisplay
import org.jetbrains.anko.startActivity

/**
 * The strip of an event's photos, as thumbnails. A tap opens the photo viewer at that photo.
 */
class EventPhotoRecyclerAdapter(val context: Context, private val layoutInflater: LayoutInflater)
    : RecyclerView.Adapter<PhotoViewHolder>() {

    /**
     * Assigning a list replaces the old one and redraws every row.
     */
    var photos: List<TripEventImageDisplay> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = photos.size

    /**
     * Inflated against the parent without attaching it, since the RecyclerView attaches rows
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PhotoViewHolder(layoutInflater.inflate(R.layout.tripevents_event_photo_listitem, parent, false) as ViewGroup)

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.imageView.loadUrl(photos[position].imageThumbnailUrl)
        // Set again on each bind, so the listener always uses the position the row was last bound
        // to.
        holder.itemView.setOnClickListener {
            // The whole list goes to the viewer, so it can page from startIndex through every
            // photo.
            context.startActivity<PhotoViewerActivity>(
                    "startIndex" to position,
                    "photoViewerListDisplay" to PhotoViewerListDisplay(photos.map { PhotoViewerDisplay(it) }))
        }
    }
}
