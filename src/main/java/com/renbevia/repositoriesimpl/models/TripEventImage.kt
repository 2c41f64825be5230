package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

/**
 * Realm needs an open class with a no-argument constructor.
 */
open class TripEventImage constructor() : RealmObject() {
    var tripEvent: TripEvent? = null

    var imageUrl: String? = null

    var imageThumbnailUrl: String? = null

    var order: Int = 0
}
