package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import io.realm.al
import io.realm.at
import io.realm.ba
import io.realm.bf

open class IdeaPhotoInfo: bf(), al {
    var photos: ba<PhotoWithAttribution>?
        get() = `realmGet$photos`()
        set(value) = `realmSet$photos`(value)

    private var photosValue: ba<PhotoWithAttribution>? = null
    override fun `realmGet$photos`(): ba<PhotoWithAttribution>? = photosValue
    override fun `realmSet$photos`(photos: ba<PhotoWithAttribution>?) { photosValue = photos }
}

/**
 * Photos pair up by photoUrl, and a null photoUrl never matches. Matched photos are merged using
 * the same realm.
 */
fun IdeaPhotoInfo.mergeWithNetwork(networkIdeaPhotoInfo: IdeaPhotoInfo, realm: at) {
    updateOrCreateMany(
            networkItems = networkIdeaPhotoInfo.photos,
            diskItems = photos,
            PhotoWithAttribution::class,
            mergeFromNet = { db: PhotoWithAttribution, net: PhotoWithAttribution -> db.mergeWithNetwork(net, realm) },
            isSameItem = { i1: PhotoWithAttribution, i2: PhotoWithAttribution -> i1.photoUrl?.equals(i2.photoUrl) ?: false },
            deleteItem = { it.delete() },
            realm = realm
    )
}

/**
 * Photos go first, because this object's list cannot be read after deleteFromRealm.
 */
fun IdeaPhotoInfo.delete() {
    // removes all photos of the list from the realm
    photos?.a()
    deleteFromRealm()
}
