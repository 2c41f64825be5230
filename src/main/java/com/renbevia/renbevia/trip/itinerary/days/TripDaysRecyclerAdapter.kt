/*
 * Feeds a RecyclerView with up to two header rows, an agent profile and then a trip description,
 * followed by one row per day. Assigning agent, tripDescription or days redraws the whole list.
 * The offset getter counts whichever headers are set and turns adapter positions into day indices.
 * getItemViewType picks 2 for the agent row, 3 for the description row, and 0 or 1 for a day
 * without or with events. onCreateViewHolder and onBindViewHolder branch on those same choices.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.inflate

/**
 * Shows the days of a trip, preceded by the agent profile and the trip description when they are set.
 */
internal class TripDaysRecyclerAdapter(
    val context: Context
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var agent: AgentDisplay? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var tripDescription: TripDescriptionDisplay? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var days: List<DayDisplay> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Number of header rows shown before the days.
    private val offset get() =
        (if (agent != null) 1 else 0) + (if (tripDescription == null) 0 else 1)

    /**
     * Headers come first, agent before description. For example, with both set, position 0 gives
     * 2, position 1 gives 3, and position 2 falls through to days[0].
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 && agent != null -> 2
        position == 0 && tripDescription != null -> 3
        position == 1 && agent != null && tripDescription != null -> 3
        else -> if (days[position - offset].eventIds.isEmpty()) 0 else 1
    }

    override fun getItemCount() = days.size + offset

    // Creates the view holder matching the view type from getItemViewType.
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            2 -> AgentProfileViewHolder(parent?.inflate(R.layout.tripdays_agentprofile_listitem) as ViewGroup)
            3 -> TripDescriptionViewHolder(parent?.inflate(R.layout.tripdays_tripdescription_listitem) as ViewGroup)
            0 -> EmptyDayViewHolder(parent?.inflate(R.layout.tripdays_emptyday_listitem) as ViewGroup)
            1 -> DayViewHolder(parent?.inflate(R.layout.tripdays_day_listitem) as ViewGroup)
            else -> throw IllegalStateException("ViewType can only be 0, 1, 2, or 3. Was $viewType")
        }

    // Prevent a 'Day 0' if days[0].isDay is false.
    private val infoDayStartOffset get() = if (days.any() && !days.first().isDay) 1 else 0

    /**
     * A day row is bound with the number position minus offset minus infoDayStartOffset. For
     * example, with one header and days[0].isDay false, position 1 binds days[0] with -1, and
     * position 2 binds days[1] with 0 instead of 1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is AgentProfileViewHolder -> holder.bind(agent!!, tripDescription)
            is TripDescriptionViewHolder -> holder.bind(tripDescription!!, context)
            is EmptyDayViewHolder ->
                holder.bind(days[position - offset], position - offset - infoDayStartOffset)
            is DayViewHolder ->
                holder.bind(days[position - offset], position - offset - infoDayStartOffset, context)
            else -> throw IllegalStateException("viewHolder was an instance of $holder which isn't supported.")
        }
    }

}
