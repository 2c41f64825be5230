/*
 * Holds the one image view of an event photo list item, bound by id from the wrapped container.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

class PhotoViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {

    val imageView: ImageView by bindView(R.id.tripevents_event_photo_listitem_imageview)

}
