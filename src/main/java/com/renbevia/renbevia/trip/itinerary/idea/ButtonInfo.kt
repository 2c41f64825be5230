/*
 * Collects the map link, phone and website URL for an idea's buttons. Each defaults to the
 * matching TripIdea field, or to null when the idea is null.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.repositoriesimpl.models.TripIdea

internal class ButtonInfo(idea: TripIdea?,
                        mapsLink: String? = idea?.googleMapsLink,
                        phone: String? = idea?.phone,
                        websiteUrl: String? = idea?.url) {
    val mapsLink: String? = mapsLink
    val phone: String? = phone
    val websiteUrl: String? = websiteUrl
}
