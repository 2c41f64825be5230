/*
 * Holds the stored photo list of an idea and keeps it in step with a network copy.
 * mergeWithNetwork passes both lists to updateOrCreateMany, with PhotoWithAttribution's own merge
 * and delete as callbacks and photo url equality as the match. delete removes each photo and then
 * this record.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

open class IdeaPhotoInfo: RealmObject() {
    var photos: RealmList<PhotoWithAttribution>?
        get() = `realmGet$photos`()
        set(value) = `realmSet$photos`(value)

    @SerializedName("photos")
    private var photosValue: RealmList<PhotoWithAttribution>? = null
    fun `realmGet$photos`(): RealmList<PhotoWithAttribution>? = photosValue
    fun `realmSet$photos`(photos: RealmList<PhotoWithAttribution>?) { photosValue = photos }
}

fun IdeaPhotoInfo.mergeWithNetwork(networkIdeaPhotoInfo: IdeaPhotoInfo, realm: Realm) {
    updateOrCreateMany(
            netThings = networkIdeaPhotoInfo.photos,
            dbThings = photos,
            PhotoWithAttribution::class,
            updater = { db: PhotoWithAttribution, net: PhotoWithAttribution -> db.mergeWithNetwork(net, realm) },
            comparer = { i1: PhotoWithAttribution, i2: PhotoWithAttribution -> i1.getPhotoUrl()?.equals(i2.getPhotoUrl()) ?: false },
            deleter = { it.delete() },
            realm = realm
    )
}

fun IdeaPhotoInfo.delete() {
    // removes all photos of the list from the realm
    photos?.toList()?.forEach { it.delete() }
    deleteFromRealm()
}
