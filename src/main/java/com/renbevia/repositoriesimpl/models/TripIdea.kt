package com.renbevia.repositoriesimpl.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class TripIdea() : RealmObject(), BaseModel {

    /**
     * Local Realm key, distinct from id; 0 marks an object without a key yet, which
     * mergeWithNetwork replaces with a generated one.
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
     * Not copied by mergeWithNetwork; delete() removes this linked object too.
     */
    var ideaDetails: IdeaDetail? = null

    /**
     * Left untouched by mergeWithNetwork and not removed by delete().
     */
    var tripEventTripIdeas: RealmList<TripEventTripIdea>? = null

    var hotelId: Long? = null

    var zipCode: String? = null

    var attachmentUrl: String? = null

    var phone: String? = null
}
