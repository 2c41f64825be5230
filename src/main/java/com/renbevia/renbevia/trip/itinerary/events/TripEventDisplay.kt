/*
 * Builds a read-only display model of one trip event. Every constructor parameter defaults to a
 * value read from the given TripEvent, so callers normally pass only the event. The init block
 * then splits the event's linked trip ideas into plain ideas and attachments, depending on whether
 * an attachment URL is set.
 */
package com.renbevia.renbevia.trip.itinerary.events

import com.renbevia.repositoriesimpl.models.EventType
import com.renbevia.repositoriesimpl.models.TripEvent
import com.renbevia.repositoriesimpl.models.gateLabel
import com.renbevia.repositoriesimpl.models.getEventType
import com.renbevia.repositoriesimpl.models.hasEventType
import com.renbevia.repositoriesimpl.models.segmentProviderNameLabel
import com.renbevia.repositoriesimpl.models.terminalLabel
import com.renbevia.repositoriesimpl.models.transportationIdentifierLabel
import java.util.Date

class TripEventDisplay(
        tripEvent: TripEvent,
        val name: String? = tripEvent.name,
        val descriptionHtml: String? = tripEvent.descriptionHtml,
        val eventType: EventType? = tripEvent.getEventType(),
        val hasEventType: Boolean = tripEvent.hasEventType(),
        val date: Date? = tripEvent.createdOn,
        val startTimeInMinutes: Long? = tripEvent.startTimeInMinutes,
        val durationInMinutes: Long? = tripEvent.durationInMinutes,
        val bookingProviderName: String? = tripEvent.bookingProviderName,
        val segmentProviderName: String? = tripEvent.segmentProviderName,
        val segmentIdentifier: String? = tripEvent.segmentIdentifier,
        val description: String? = tripEvent.description,
        val startTerminal: String? = tripEvent.startTerminal,
        val startGate: String? = tripEvent.startGate,
        val priceInCents: Long? = tripEvent.priceInCents,
        val currencyCode: String? = tripEvent.currencyCode,
        val transportationIdentifier: String? = tripEvent.transportationIdentifier,
        val segmentProviderNameLabel: String? = tripEvent.segmentProviderNameLabel(),
        val transportationIdentifierLabel: String? = tripEvent.transportationIdentifierLabel(),
        val terminalLabel: String? = tripEvent.terminalLabel(),
        val gateLabel: String? = tripEvent.gateLabel(),
        val images: List<TripEventImageDisplay> = tripEvent.images?.sortedBy { it.order }?.map {
            // Images are sorted by their order field before wrapping, and a null image list gives
            // an empty list rather than null.
            TripEventImageDisplay(it)
        } ?: emptyList()
) {

    val ideas: List<TripIdeaDisplay>

    val attachments: List<TripIdeaDisplay>

    init {
        // Links whose tripIdea is null are dropped first, so the !! below never meets null; a null
        // link list gives no ideas and no attachments.
        val ideas = tripEvent.tripEventTripIdeas?.filter { it.tripIdea != null }?.map {
            it.tripIdea!!
        } ?: emptyList()

        // The two filters partition the ideas: for example three links, one with a null idea, one
        // with an attachment URL and one without, give one idea and one attachment.
        this.ideas = ideas.filter { it.attachmentUrl == null }.map {
            TripIdeaDisplay(it)
        }

        this.attachments = ideas.filter { it.attachmentUrl != null }.map {
            TripIdeaDisplay(it)
        }
    }

}
