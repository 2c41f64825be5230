/*
 * Holds the views of one idea list item in a RecyclerView: a title, a background image, and
 * buttons for maps, calling and a website. Each is bound by id from the container it wraps.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

class IdeaViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {

    val textViewTitle: TextView by bindView(R.id.tripevents_idea_listitem_textview_title)
    val imageViewBackground: ImageView by bindView(R.id.tripevents_idea_listitem_imageview_background)

    val buttonMaps: Button by bindView(R.id.tripevents_idea_listitem_button_maps)
    val buttonCall : Button by bindView(R.id.tripevents_idea_listitem_button_call)
    val buttonWebsite: Button by bindView(R.id.tripevents_idea_listitem_button_website)

}
