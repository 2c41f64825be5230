/*
 * Receives a request to view one attachment, given as a TripIdeaDisplay.
 */
package com.renbevia.renbevia.trip.itinerary.events

interface TripEventsAttachmentCallbacks {

    fun viewAttachment(attachment: TripIdeaDisplay)

}
