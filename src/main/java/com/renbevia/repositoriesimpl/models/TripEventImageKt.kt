@file:JvmName("TripEventImageKt")

package com.renbevia.repositoriesimpl.models

import io.realm.Realm

/**
 * Copies only the two URLs; order and tripEvent keep their local values.
 */
fun TripEventImage.mergeWithNetwork(networkTripEventImage: TripEventImage, realm: Realm) {
    this.imageUrl = networkTripEventImage.imageUrl
    this.imageThumbnailUrl = networkTripEventImage.imageThumbnailUrl
}

/**
 * Must run inside a write transaction on a managed object, or Realm throws.
 */
fun TripEventImage.delete() {
    this.deleteFromRealm()
}
