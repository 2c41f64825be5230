/*
 * Carries an idea's name and header image URL. Through getImageUrlOrDefault the URL is non-null,
 * while the name may be null.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.repositoriesimpl.models.TripIdea
import com.renbevia.repositoriesimpl.models.getImageUrlOrDefault

internal class HeaderInfo(tripIdea: TripIdea,
                        name: String? = tripIdea.name,
                        imageUrl: String = tripIdea.getImageUrlOrDefault()) {
    val name: String? = name
    val imageUrl: String = imageUrl
}
