/*
 * Holds the views of one trip list item so an adapter can fill them in when binding. Four text
 * views and two images are bound through the bindView delegate, while the three person avatars are
 * looked up once in the constructor and kept as a fixed array.
 */
package com.renbevia.renbevia.trips

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mikhaellopez.circularimageview.CircularImageView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

/**
 * The given container is both the item view and the root for every view lookup.
 */
internal class TripReportViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {

    val textViewName: TextView by bindView(R.id.trips_trip_listitem_textview_name)
    val textViewDate: TextView by bindView(R.id.trips_trip_listitem_textview_date)
    val textViewTimeAgo: TextView by bindView(R.id.trips_trip_listitem_textview_timeago)
    val textViewPeople: TextView by bindView(R.id.trips_trip_listitem_textview_people)

    val imageViewBackground: ImageView by bindView(R.id.trips_trip_listitem_imageview_background)
    val imageViewUser: CircularImageView by bindView(R.id.trips_trip_listitem_imageview_user)
    /**
     * Looked up eagerly, so the container's layout must hold all three person views; a missing one
     * makes the non-null cast throw during construction.
     */
    val imageViewPeople: Array<CircularImageView> = arrayOf(
            container.findViewById(R.id.trips_trip_listitem_imageview_person_1) as CircularImageView,
            container.findViewById(R.id.trips_trip_listitem_imageview_person_2) as CircularImageView,
            container.findViewById(R.id.trips_trip_listitem_imageview_person_3) as CircularImageView
    )

}
