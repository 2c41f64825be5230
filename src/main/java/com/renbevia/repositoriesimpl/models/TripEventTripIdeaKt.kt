package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.travefycommon.unwrap
import io.realm.Realm

fun TripEventTripIdea.mergeWithNetwork(networkTripEventTripIdea: TripEventTripIdea, realm: Realm) {
    // An id of 0 is replaced by a newly generated key; any other value is kept.
    _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripEventTripIdea::class, realm)
    id = networkTripEventTripIdea.id
    tripEventId = networkTripEventTripIdea.tripEventId
    tripIdeaId = networkTripEventTripIdea.tripIdeaId
    createdByTripUserId = networkTripEventTripIdea.createdByTripUserId

    ordinal = networkTripEventTripIdea.ordinal
    isActive = networkTripEventTripIdea.isActive
    createdOn = networkTripEventTripIdea.createdOn

    // An embedded trip idea is required. Without one this throws, and by then the scalar fields
    // above are already overwritten.
    val networkTripIdea: TripIdea? = unwrap(networkTripEventTripIdea.tripIdea).unwrapped
    if (networkTripIdea != null) {
        // The lookup uses the tripIdeaId just copied from the network; a null id throws.
        val dbTripIdea: TripIdea? = realm.findById(TripIdea::class, tripIdeaId!!)
        if (dbTripIdea != null) {
            dbTripIdea.apply {
                mergeWithNetwork(networkTripIdea, realm)
                // The contains check stops repeated merges from adding a duplicate back-link.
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
        throw IllegalStateException("tripIdea not found on TripEventTripIdea")
    }
}

fun TripEventTripIdea.delete() {
    deleteFromRealm()
}
