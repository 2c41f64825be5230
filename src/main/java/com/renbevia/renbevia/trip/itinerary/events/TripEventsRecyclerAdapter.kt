/*
 * Binds each event of a trip day into a row: type icon, name, time span, description, details
 * group, sideways strips of ideas and photos, and attachment views. The fragment swaps tripEvents
 * and reports the changes itself, while setting tripDayDate redraws every row because the time
 * texts read it. Each ViewHolder owns its own ideas and photos adapters, and their layout managers
 * read scroll flags that onBindViewHolder sets on the holder. Attachment taps go through
 * ViewAttachmentListener to the callbacks.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renbevia.repositoriesimpl.models.EventType
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.FromHtmlCompat
import com.renbevia.renbevia.core.extensions.drawable
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The events of one trip day. Each row shows the event's details, a strip of its ideas, a strip
 * of its photos and its attachments; tapping an attachment goes to the callbacks.
 */
class TripEventsRecyclerAdapter(private val layoutInflater: LayoutInflater,
                                val callbacks: TripEventsAttachmentCallbacks)
    : RecyclerView.Adapter<TripEventsRecyclerAdapter.ViewHolder>() {

    /**
     * Swapped without notifying; whoever assigns it tells the adapter what changed.
     */
    var tripEvents: List<TripEventDisplay> = emptyList()

    /**
     * The day's date, used to date an event that ends on a later day. Null shows times only.
     */
    var tripDayDate: Date? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = tripEvents.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(layoutInflater.inflate(R.layout.tripevents_event_listitem, parent, false) as ViewGroup, layoutInflater)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tripEvent = tripEvents[position]

        // An event with no type gets the EVENT icon.
        holder.imageViewType.setImageResource((tripEvent.eventType ?: EventType.EVENT).drawable())
        holder.textViewName.text = tripEvent.name

        val time = timeText(tripEvent)
        holder.textViewTime.text = time
        // Hidden when there is no start time.
        holder.textViewTime.toVisibleOrGone { time != null }

        // HTML wins when it has any non-blank text; otherwise the plain description is used, which
        // may be null.
        holder.textViewDescription.text = if (!tripEvent.descriptionHtml.isNullOrBlank()) {
            tripEvent.descriptionHtml.FromHtmlCompat()
        } else {
            tripEvent.description
        }
        // Reads back the text just set, so the row hides it only when both sources are empty or
        // blank.
        holder.textViewDescription.toVisibleOrGone { !holder.textViewDescription.text.isNullOrBlank() }

        holder.eventDetailsGroup.tripEvent = tripEvent

        // With one idea or none there is nothing to scroll to.
        holder.canScrollIdeasHorizontally = tripEvent.ideas.size > 1
        holder.ideasAdapter.ideas = tripEvent.ideas
        holder.recyclerViewIdeas.toVisibleOrGone { tripEvent.ideas.isNotEmpty() }

        holder.canScrollPhotosHorizontally = tripEvent.images.size > 1
        holder.photosAdapter.photos = tripEvent.images
        holder.recyclerViewPhotos.toVisibleOrGone { tripEvent.images.isNotEmpty() }

        // Recycled rows still hold the previous event's attachments.
        holder.layoutAttachments.removeAllViews()
        // Each bind inflates a fresh view per attachment; none are reused.
        tripEvent.attachments.forEach { idea ->
            val attachmentView = layoutInflater.inflate(R.layout.tripevents_attachment_listitem,
                    holder.layoutAttachments, false) as AttachmentView
            attachmentView.setAttachmentIdea(idea)
            attachmentView.setOnClickListener(ViewAttachmentListener(idea, this))
            holder.layoutAttachments.addView(attachmentView)
        }
        holder.layoutAttachments.toVisibleOrGone(HasAttachmentsCheck(tripEvent))
    }

    /**
     * "9:00 AM", or "9:00 AM - 11:30 AM" with a duration. An end on a later day also gets its
     * date when the day's date is known. Null without a start time.
     */
    private fun timeText(tripEvent: TripEventDisplay): String? {
        val startMinutes = tripEvent.startTimeInMinutes ?: return null
        // Minutes count from the day's start. With no date they count from time 0, which the UTC
        // formatter shows as a bare time of day: 540 minutes gives 32,400,000 ms and formats as
        // 9:00 AM in a US locale.
        val dayStart = tripDayDate?.time ?: 0L
        val start = Date(dayStart + TimeUnit.MINUTES.toMillis(startMinutes))
        val startText = tripTimeFormatter.value.format(start)

        val durationMinutes = tripEvent.durationInMinutes
        // A missing, zero or negative duration shows the start alone.
        if (durationMinutes == null || durationMinutes <= 0L) {
            return startText
        }

        val end = Date(start.time + TimeUnit.MINUTES.toMillis(durationMinutes))
        // The end falls on a later day once start plus duration reaches 1440 minutes. A
        // 1320-minute start with 180 minutes gives 1500, so the end text gets the date before its
        // time.
        val endText = if (tripDayDate != null && startMinutes + durationMinutes >= TimeUnit.DAYS.toMinutes(1)) {
            "${tripDateFormatter.value.format(end)} ${tripTimeFormatter.value.format(end)}"
        } else {
            tripTimeFormatter.value.format(end)
        }
        return "$startText - $endText"
    }

    class ViewHolder(container: ViewGroup, layoutInflater: LayoutInflater) : RecyclerView.ViewHolder(container) {

        /**
         * Read by the strips' layout managers; a strip scrolls sideways only while its flag is set.
         */
        var canScrollIdeasHorizontally = false
        var canScrollPhotosHorizontally = false

        val imageViewType: ImageView by bindView(R.id.tripevents_event_listitem_imageview_type)
        val textViewName: TextView by bindView(R.id.tripevents_event_listitem_textview_name)
        val textViewTime: TextView by bindView(R.id.tripevents_event_listitem_textview_time)
        val textViewDescription: TextView by bindView(R.id.tripevents_event_listitem_textview_description)
        val eventDetailsGroup: EventDetailsGroup by bindView(R.id.tripevents_event_listitem_eventdetailsgroup)
        val recyclerViewIdeas: RecyclerView by bindView(R.id.tripevents_event_listitem_recyclerview_ideas)
        val recyclerViewPhotos: RecyclerView by bindView(R.id.tripevents_event_listitem_recyclerview_photos)
        val layoutAttachments: LinearLayout by bindView(R.id.tripevents_event_listitem_layout_attachments)

        /**
         * One ideas adapter per row, refilled on each bind by assigning its ideas.
         */
        val ideasAdapter = TripIdeasRecyclerAdapter(container.context)
        /**
         * Created by EventPhotoAdapterFactory on first access, which happens in init below.
         */
        val photosAdapter: EventPhotoRecyclerAdapter by lazy(EventPhotoAdapterFactory(container, layoutInflater))

        init {
            // Both managers are given this holder; PhotosLayoutManager returns the holder's flag
            // from canScrollHorizontally, so rebinding changes scrolling without new managers.
            recyclerViewIdeas.layoutManager = IdeasLayoutManager(this, container.context,
                    LinearLayoutManager.HORIZONTAL, false)
            recyclerViewIdeas.adapter = ideasAdapter

            recyclerViewPhotos.layoutManager = PhotosLayoutManager(this, container.context,
                    LinearLayoutManager.HORIZONTAL, false)
            recyclerViewPhotos.adapter = photosAdapter
        }
    }
}
