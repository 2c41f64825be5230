package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.repositoriesimpl.models.TripIdea
import com.renbevia.repositoriesimpl.models.imageUrlOrDefault

/**
 * imageUrl is never null. It comes from imageUrlOrDefault unless passed explicitly.
 */
internal class HeaderInfo(tripIdea: TripIdea,
                        name: String? = tripIdea.name,
                        imageUrl: String = tripIdea.imageUrlOrDefault) {
    val name: String? = name
    val imageUrl: String = imageUrl
}
