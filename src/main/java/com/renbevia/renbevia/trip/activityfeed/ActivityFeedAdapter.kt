/*
 * Shows feed events in a RecyclerView and binds each row together with the last-seen timestamp
 * taken at launch. Setting either property redraws the whole list.
 */
package com.renbevia.renbevia.trip.activityfeed

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.inflate

internal class ActivityFeedAdapter : RecyclerView.Adapter<ActivityFeedViewHolder>() {
    var events: List<ActivityFeedEventDisplay> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Passed to every row as it is bound; null is handed on unchanged.
     */
    var mostRecentlySeenActivityAtLaunch: Long? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: ActivityFeedViewHolder?, position: Int) {
        holder?.bind(events[position], mostRecentlySeenActivityAtLaunch)
    }

    override fun getItemCount() = events.size

    /**
     * Returns null if the parent is null or the inflated view is not a ViewGroup.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int) =
            (parent?.inflate(R.layout.activityfeed_listitem) as? ViewGroup)?.let {
                ActivityFeedViewHolder(it)
            }
}
