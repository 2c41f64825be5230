/*
 * Realm-stored activity feed entry, refreshed in place by mergeWithNetwork and removed by delete.
 * The merge keeps an existing local _realmId, asks PrimaryKeyGenerator for one only while it is
 * the default 0, then copies every scalar field from the network copy. For example, 0 becomes a
 * generated id, while 7 stays 7.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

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

/**
 * The trip link is not copied, so a merged event keeps whatever trip it already had.
 */
fun ActivityFeedEvent.mergeWithNetwork(networkActivityFeedEvent: ActivityFeedEvent, realm: Realm) {
    _realmId =
        if (_realmId == 0L)
            PrimaryKeyGenerator.getId(ActivityFeedEvent::class, realm)
        else
            _realmId

    id = networkActivityFeedEvent.id
    tripId = networkActivityFeedEvent.tripId
    createdDate = networkActivityFeedEvent.createdDate
    displayType = networkActivityFeedEvent.displayType
    text = networkActivityFeedEvent.text
    eventTypeId = networkActivityFeedEvent.eventTypeId
    tripUserId = networkActivityFeedEvent.tripUserId
    itemId = networkActivityFeedEvent.itemId
}

fun ActivityFeedEvent.delete() {
    deleteFromRealm()
}
