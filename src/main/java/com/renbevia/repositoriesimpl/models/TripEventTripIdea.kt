/*
 * Stores a Realm-persisted link between a trip event and a trip idea, and fills it from a network
 * copy through mergeWithNetwork. The merge copies the scalar fields, keeps or allocates a local
 * key, then matches the embedded trip idea to a stored one by tripIdeaId. A found idea is merged
 * and linked back to this object; otherwise a new idea is created and linked. Creating objects
 * requires an open Realm write transaction.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.travefycommon.unwrap
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

open class TripEventTripIdea : RealmObject(), BaseModel {
    override var _realmId: Long? = 0
    var id: Long? = null
    var tripEvent: TripEvent? = null
    var tripEventId: Long? = null

    @SerializedName("tripIdeaEmbedded")
    var tripIdea: TripIdea? = null
    var tripIdeaId: Long? = null

    var createdByTripUserId: Long? = null
    var ordinal: Double? = null
    var isActive: Boolean? = null
    var createdOn: Date? = null
}

fun TripEventTripIdea.mergeWithNetwork(networkTripEventTripIdea: TripEventTripIdea, realm: Realm) {
    // A zero _realmId marks a row without a local key; any other value, including null, is kept.
    _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripEventTripIdea::class, realm)
    id = networkTripEventTripIdea.id
    tripEventId = networkTripEventTripIdea.tripEventId
    tripIdeaId = networkTripEventTripIdea.tripIdeaId
    createdByTripUserId = networkTripEventTripIdea.createdByTripUserId

    ordinal = networkTripEventTripIdea.ordinal
    isActive = networkTripEventTripIdea.isActive
    createdOn = networkTripEventTripIdea.createdOn

    val networkTripIdea: TripIdea? = unwrap(networkTripEventTripIdea.tripIdea).unwrapped
    if (networkTripIdea != null) {
        // tripIdeaId was just copied from the network, so a null id throws here.
        val dbTripIdea: TripIdea? = realm.findById(TripIdea::class, tripIdeaId!!)
        if (dbTripIdea != null) {
            dbTripIdea.apply {
                mergeWithNetwork(networkTripIdea, realm)
                // This check keeps repeated merges from adding duplicate back-links.
                if (tripEventTripIdeas?.contains(this@mergeWithNetwork) == false) {
                    tripEventTripIdeas?.add(this@mergeWithNetwork)
                }
            }
            tripIdea = dbTripIdea
        } else {
            val newTripIdea = realm.createObject(TripIdea::class.java)
            newTripIdea.mergeWithNetwork(networkTripIdea, realm)
            tripIdea = newTripIdea
            newTripIdea.tripEventTripIdeas?.add(this)
        }
    } else {
        // A network link without an embedded idea cannot be stored.
        throw IllegalStateException("tripIdea not found on TripEventTripIdea")
    }
}

fun TripEventTripIdea.delete() {
    deleteFromRealm()
}
