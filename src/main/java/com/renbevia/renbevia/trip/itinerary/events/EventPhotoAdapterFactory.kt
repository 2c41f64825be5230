/*
 * Function object that builds a new photo adapter on each call, from the container's context and
 * the given layout inflater.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.view.LayoutInflater
import android.view.ViewGroup

internal class EventPhotoAdapterFactory(private val container: ViewGroup, private val layoutInflater: LayoutInflater) : (() -> EventPhotoRecyclerAdapter) {
    override fun invoke(): EventPhotoRecyclerAdapter =
            EventPhotoRecyclerAdapter(container.context, layoutInflater)
}
