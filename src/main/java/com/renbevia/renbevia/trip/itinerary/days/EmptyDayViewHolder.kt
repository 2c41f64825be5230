/*
 * Fills a day row that has no icons and no tap handling. Dates follow the same rules as
 * DayViewHolder, but the name is sometimes prefixed with " - " so it reads as a continuation of
 * the date. Both labels are made visible again at the start of each bind, because the branches
 * below can hide the title.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible

internal class EmptyDayViewHolder(container: ViewGroup)
    : RecyclerView.ViewHolder(container) {
    val date: TextView by bindView(R.id.tripdays_emptyday_listitem_textview_date)
    val title: TextView by bindView(R.id.tripdays_emptyday_listitem_textview_title)

    fun bind(tripDay: DayDisplay, position: Int) {
        this.date.toVisible()
        this.title.toVisible()

        // An undated day at position 0 shows "Day 1". A supplemental entry leaves the date blank.
        if (tripDay.isDay) {
            if (tripDay.date != null) {
                this.date.text = dateFormatter.format(tripDay.date)
            } else {
                this.date.text = "Day ${position + 1}"
            }
        } else {
            this.date.text = null
        }

        if (tripDay.title != null) {
            // Days with events show the title plain. Eventless days prefix " - " so it reads after
            // the date, while supplemental entries, whose date text is left blank, show it
            // plain.
            if (tripDay.eventIds.isNotEmpty()) {
                this.title.text = tripDay.title
            } else if (tripDay.isDay){
                this.title.text = " - ${tripDay.title}"
            } else {
                this.title.text = tripDay.title
            }
        } else if (tripDay.date != null) {
            val date = dayOfWeekFormatter.format(tripDay.date)
            this.title.text = " - $date"
        } else {
            // With neither a title nor a date, the title label is emptied and hidden.
            this.title.text = null
            this.title.toGone()
        }
    }
}
