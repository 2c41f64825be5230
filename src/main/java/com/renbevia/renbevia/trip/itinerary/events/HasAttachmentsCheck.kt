/*
 * Reports whether a trip event has at least one attachment.
 */
package com.renbevia.renbevia.trip.itinerary.events

internal class HasAttachmentsCheck(private val tripEvent: TripEventDisplay) : () -> Boolean {
    override fun invoke(): Boolean = !tripEvent.attachments.isEmpty()
}
