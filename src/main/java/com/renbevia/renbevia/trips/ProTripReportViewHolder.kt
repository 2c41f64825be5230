/*
 * Holds the views of one trip report row, each fetched by bindView from its protrips list-item
 * resource id. HostImageLoader writes into imageViewHost, and the other text and image views carry
 * the trip's name, dates, people and activity.
 */
package com.renbevia.renbevia.trips

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

/**
 * The container passed in becomes the holder's item view.
 */
internal class ProTripReportViewHolder(container: ViewGroup) :
    RecyclerView.ViewHolder(container) {
  val textViewName: TextView by bindView(R.id.protrips_trip_listitem_textview_name)
  val textViewDate: TextView by bindView(R.id.protrips_trip_listitem_textview_date)
  val textViewPeople: TextView by bindView(R.id.protrips_trip_listitem_textview_people)
  val textViewActivity: TextView by bindView(R.id.protrips_trip_listitem_textview_activity)
  val imageViewTrip: ImageView by bindView(R.id.protrips_trip_listitem_imageview_trip)
  val imageViewHost: ImageView by bindView(R.id.protrips_trip_listitem_imageview_host)
}
