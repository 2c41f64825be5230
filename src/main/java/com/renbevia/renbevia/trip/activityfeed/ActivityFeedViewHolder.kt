/*
 * Fills one activity feed row with the event's text and relative time, and bolds both when the
 * event is newer than the last-seen id.
 */
package com.renbevia.renbevia.trip.activityfeed

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.travefycommon.extensions.renbeviaTimeAgo

class ActivityFeedViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {
    val textViewText: TextView by bindView(R.id.activityfeed_listitem_textview_text)
    val textViewDate: TextView by bindView(R.id.activityfeed_listitem_textview_date)

    fun bind(event: ActivityFeedEventDisplay, lastSeenId : Long?) {
        textViewText.text = event.text
        textViewDate.text = event.createdDate.renbeviaTimeAgo()

        // A null lastSeenId becomes Long.MIN_VALUE, so every event is bold when nothing is seen;
        // with lastSeenId 40, event 41 is bold and event 40 is not.
        if ((lastSeenId ?: Long.MIN_VALUE) < event.id) {
            textViewText.typeface = Typeface.DEFAULT_BOLD
            textViewDate.typeface = Typeface.DEFAULT_BOLD
        } else {
            // Plain style must be set here because a recycled holder may still be bold from an
            // earlier row.
            textViewText.typeface = Typeface.DEFAULT
            textViewDate.typeface = Typeface.DEFAULT
        }
    }
}
