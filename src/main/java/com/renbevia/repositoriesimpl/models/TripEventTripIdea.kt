package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import java.util.Date

/**
 * Realm model classes must be open so Realm can subclass them.
 */
open class TripEventTripIdea : RealmObject(), BaseModel {
    override var _realmId: Long? = 0
    var id: Long? = null
    var tripEvent: TripEvent? = null
    var tripEventId: Long? = null

    /**
     * The JSON key "tripIdeaEmbedded" fills this field.
     */
    @SerializedName("tripIdeaEmbedded")
    var tripIdea: TripIdea? = null
    var tripIdeaId: Long? = null

    var createdByTripUserId: Long? = null
    var ordinal: Double? = null
    var isActive: Boolean? = null
    var createdOn: Date? = null
}
