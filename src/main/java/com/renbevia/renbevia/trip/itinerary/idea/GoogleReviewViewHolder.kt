/*
 * Holds the views of one row in the reviews list, found by id within the container it wraps: the
 * review text, the date text and a StarsRating.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.views.StarsRating

internal class GoogleReviewViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {
    val textViewReview: TextView by bindView(R.id.tripidea_googlereview_listitem_textview_review)
    val textViewTime: TextView by bindView(R.id.tripidea_googlereview_listitem_textview_date)
    val rating: StarsRating by bindView(R.id.tripidea_googlereview_listitem_stars)
}
