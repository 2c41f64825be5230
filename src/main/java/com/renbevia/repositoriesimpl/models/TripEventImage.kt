/*
 * Realm record for one image of a trip event, with a merge that copies the network's URLs and a
 * delete.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.Realm
import io.realm.RealmObject

open class TripEventImage constructor() : RealmObject() {
    var tripEvent: TripEvent? = null

    var imageUrl: String? = null

    var imageThumbnailUrl: String? = null

    var order: Int = 0
}

/**
 * order and tripEvent are left unchanged.
 */
fun TripEventImage.mergeWithNetwork(networkTripEventImage: TripEventImage, realm: Realm) {
    this.imageUrl = networkTripEventImage.imageUrl
    this.imageThumbnailUrl = networkTripEventImage.imageThumbnailUrl
}

fun TripEventImage.delete() {
    this.deleteFromRealm()
}
