package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject
import java.util.Date

/**
 * Open so Realm can build its proxy subclass; _realmId is the local key, id the network one.
 */
open class ActivityFeedEvent : RealmObject(), BaseModel {
    public override var _realmId: Long? = 0

    var id: Long? = null

    var tripId: Long? = null

    var createdDate: Date? = null
    var displayType: Long? = null
    var text: String? = null
    var eventTypeId: Int? = null
    var tripUserId: Long? = null
    var itemId: Long? = null

    var trip: Trip? = null
}
