/*
 * Fills a day row that has events: a date label, a name label, up to five event-type icons, and a
 * tap that opens TripEventsActivity for that day. Each bind first makes both labels visible and
 * clears the icon container. A recycled row may still hold a label hidden for an earlier day, or
 * that day's icons.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.drawable
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.trip.itinerary.events.TripEventsActivity

import org.jetbrains.anko.startActivity

internal class DayViewHolder(container: ViewGroup)
    : RecyclerView.ViewHolder(container) {
    val textViewDate: TextView by bindView(R.id.tripdays_day_listitem_textview_date)
    val textViewName: TextView by bindView(R.id.tripdays_day_listitem_textview_name)
    val imageViewContainer: LinearLayout by bindView(R.id.tripdays_day_listitem_layout_icons)

    fun bind(tripDay: DayDisplay, position: Int, context: Context) {
        this.textViewDate.toVisible()
        this.textViewName.toVisible()

        // Dated days show the formatted date. Undated days show a 1-based number, so position 2
        // gives "Day 3". Supplemental entries show no date.
        if (tripDay.isDay) {
            if (tripDay.date != null) {
                this.textViewDate.text = dateFormatter.format(tripDay.date)
            } else {
                this.textViewDate.text = "Day ${position + 1}"
            }
        } else {
            this.textViewDate.text = null
        }

        // The name falls back from the title to the date's weekday. With neither, the label is
        // emptied and hidden.
        if (tripDay.title != null) {
            this.textViewName.text = tripDay.title
        } else if (tripDay.date != null) {
            this.textViewName.text = dayOfWeekFormatter.format(tripDay.date)
        } else {
            this.textViewName.text = null
            this.textViewName.toGone()
        }

        // Need to clear out icons to ensure we don't double-add icons.
        this.imageViewContainer.removeAllViews()

        // The range ends at min(count - 1, 4), so at most five icons are added. For example, 7
        // events gives 0..4, 2 events gives 0..1, and 0 events gives the empty range 0..-1.
        for (i in 0..Math.min(tripDay.eventIds.size - 1, 4)) {
            val imageView = ImageView(context)

            // If there are fewer event types than event ids, the extra icons use the generic event
            // drawable.
            if (tripDay.eventTypes.size > i){
                imageView.setImageResource(tripDay.eventTypes[i].drawable())
            } else {
                imageView.setImageResource(R.drawable.ic_event_event)
            }

            imageView.setPaddingRelative(10, 0, 0, 0)
            imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
            imageViewContainer.addView(imageView)
        }

        itemView.setOnClickListener({

            // The title sent on is whatever the name label currently shows, which may be the
            // weekday fallback. A null label becomes an empty string.
            val title = this@DayViewHolder.textViewName.text?.toString() ?: ""

            context.startActivity<TripEventsActivity>(
                    "tripDayId" to tripDay.tripDayId,
                    "title" to title
            )
        })
    }
}
