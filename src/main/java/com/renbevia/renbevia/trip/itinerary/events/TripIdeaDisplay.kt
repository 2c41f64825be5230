/*
 * Flattens a trip idea into the values the itinerary views need. Each field defaults from the
 * idea, and id throws NullPointerException if the idea has no id.
 */
package com.renbevia.renbevia.trip.itinerary.events

import com.renbevia.repositoriesimpl.models.TripIdea
import com.renbevia.repositoriesimpl.models.getImageUrlOrDefault

class TripIdeaDisplay(tripIdea: TripIdea,
               val id: Long = tripIdea.id!!,
               val name: String? = tripIdea.name,
               val imageUrl: String? = tripIdea.getImageUrlOrDefault(),
               val url: String? = tripIdea.url,
               val googleMapsLink: String? = tripIdea.googleMapsLink,
               val phone: String? = tripIdea.phone,
               val attachmentUrl: String? = tripIdea.attachmentUrl)
