/*
 * Holds the four child views of one inflated review row (title, user line, review text and rating
 * image). The reviews adapter writes each Review into these views when it binds a row, so each
 * row's views are found by id only once.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

internal class TripAdvisorReviewViewHolder(container: ViewGroup): RecyclerView.ViewHolder(container) {

    val textViewTitle: TextView by bindView(R.id.tripidea_tripadvisorreview_listitem_textview_title)
    val textViewUser: TextView by bindView(R.id.tripidea_tripadvisorreview_listitem_textview_user)
    val textViewReview: TextView by bindView(R.id.tripidea_tripadvisorreview_listitem_textview_review)
    val imageViewRating: ImageView by bindView(
            R.id.tripidea_tripadvisorreview_listitem_imageview_rating)
}
