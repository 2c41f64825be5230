/*
 * Stores a trip idea as a Realm object whose fields are all nullable, and adds three extensions
 * for it. mergeWithNetwork refreshes a local copy from a server copy while keeping its local key,
 * getImageUrlOrDefault supplies a fallback image, and delete removes the nested IdeaDetail
 * together with the object. On managed objects, merging and deleting must run inside a Realm write
 * transaction.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class TripIdea() : RealmObject(), BaseModel {

    /**
     * Local Realm key; mergeWithNetwork treats 0 as "no key yet" and replaces it with a generated
     * one.
     */
    @PrimaryKey
    override var _realmId: Long? = 0

    var id: Long? = 0L

    var globalIdeaId: Long? = null

    var ideaDetailId: Long? = null

    var tripId: Long? = null

    var name: String? = null

    var imageUrl: String? = null

    var url: String? = null

    var latitude: Double? = null

    var longitude: Double? = null

    var address: String? = null

    var city: String? = null

    var state: String? = null

    var country: String? = null

    var googlePlaceId: String? = null

    var googleMapsLink: String? = null

    var factualId: String? = null

    var fourSquareId: String? = null

    var vacationRentalId: String? = null

    var description: String? = null

    var category: Long? = null

    var rating: Double? = null

    var isOnTrip: Boolean? = null

    var createdOn: Date? = null

    var createdByTripUserId: Long? = null

    var updatedOn: Date? = null

    var updatedByTripUserId: Long? = null

    var isActive: Boolean? = null

    /**
     * mergeWithNetwork copies neither relationship, so both keep their local values after a merge.
     */
    var ideaDetails: IdeaDetail? = null

    var tripEventTripIdeas: RealmList<TripEventTripIdea>? = null

    var hotelId: Long? = null

    var zipCode: String? = null

    var attachmentUrl: String? = null

    var phone: String? = null
}

fun TripIdea.getImageUrlOrDefault(): String =
        if(imageUrl.isNullOrBlank()) {
            "https://app.example/Content/app/images/generic-activities-img.jpg"
        } else {
            // Non-null here because isNullOrBlank returned false; !! is needed since a mutable
            // property cannot be smart-cast.
            imageUrl!!
        }

fun TripIdea.mergeWithNetwork(networkTripIdea: TripIdea, realm: Realm) {
    // Keep the existing local key; objects without one get a newly generated key
    _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripIdea::class, realm)
    // Every non-relationship field below takes the network value, nulls included, so a field
    // missing from the server copy clears the local one.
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
    // The nested IdeaDetail goes first because once this object is removed its fields can no
    // longer be read.
    ideaDetails?.delete()
    deleteFromRealm()
}
