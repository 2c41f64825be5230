/*
 * Renders the trip description list row. bind converts the description from HTML after stripping
 * its newlines, and shows the price only when it is not blank. Tapping the row opens
 * TripDescriptionActivity with the unstripped description text. The tap does nothing when the
 * description is null, and every rebind replaces the click listener.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.FromHtmlCompat
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import org.jetbrains.anko.startActivity

internal class TripDescriptionViewHolder(
    container: ViewGroup
) : RecyclerView.ViewHolder(container) {

    val textViewDescription by bindView<TextView>(R.id.tripdays_tripdescription_listitem_textview_description)
    val textViewPrice by bindView<TextView>(R.id.tripdays_tripdescription_listitem_textview_price)

    fun bind(description: TripDescriptionDisplay, context: Context) {

        textViewDescription.text =
                description.description?.replace("\n","").FromHtmlCompat()

        textViewPrice.text = description.price
        textViewPrice.toVisibleOrGone { !description.price.isNullOrBlank() }

        itemView.setOnClickListener {
            val descriptionText = description.description
            if (descriptionText != null) {
                context.startActivity<TripDescriptionActivity>("tripDescription" to descriptionText)
            }
        }
    }
}
