package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm

/**
 * A null or blank imageUrl falls back to a fixed default image, so callers always get a URL.
 */
fun TripIdea.getImageUrlOrDefault(): String =
        if(imageUrl.isNullOrBlank()) {
            "https://app.example/Content/app/images/generic-activities-img.jpg"
        } else {
            // Cannot be null here, since isNullOrBlank returned false.
            imageUrl!!
        }

/**
 * Overwrites every scalar field from the network copy but keeps the local key. The ideaDetails and
 * tripEventTripIdeas relations stay as they were. On a managed object this must run inside a write
 * transaction.
 */
fun TripIdea.mergeWithNetwork(networkTripIdea: TripIdea, realm: Realm) {
    // Keep the existing local key; objects without one get a newly generated key
    _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripIdea::class, realm)
    id = networkTripIdea.id
    globalIdeaId = networkTripIdea.globalIdeaId
    ideaDetailId = networkTripIdea.ideaDetailId
    tripId = networkTripIdea.tripId
    name = networkTripIdea.name
    imageUrl = networkTripIdea.imageUrl
    url = networkTripIdea.url
    latitude = networkTripIdea.latitude
    longitude = networkTripIdea.longitude
    address = networkTripIdea.address
    city = networkTripIdea.city
    state = networkTripIdea.state
    country = networkTripIdea.country
    googlePlaceId = networkTripIdea.googlePlaceId
    googleMapsLink = networkTripIdea.googleMapsLink
    factualId = networkTripIdea.factualId
    fourSquareId = networkTripIdea.fourSquareId
    vacationRentalId = networkTripIdea.vacationRentalId
    description = networkTripIdea.description
    category = networkTripIdea.category
    rating = networkTripIdea.rating
    isOnTrip = networkTripIdea.isOnTrip
    createdOn = networkTripIdea.createdOn
    createdByTripUserId = networkTripIdea.createdByTripUserId
    updatedOn = networkTripIdea.updatedOn
    updatedByTripUserId = networkTripIdea.updatedByTripUserId
    isActive = networkTripIdea.isActive
    hotelId = networkTripIdea.hotelId
    zipCode = networkTripIdea.zipCode
    attachmentUrl = networkTripIdea.attachmentUrl
    phone = networkTripIdea.phone
}

fun TripIdea.delete() {
    // Runs first because this object becomes invalid after deleteFromRealm and its ideaDetails
    // link can no longer be read.
    ideaDetails?.delete()
    deleteFromRealm()
}
