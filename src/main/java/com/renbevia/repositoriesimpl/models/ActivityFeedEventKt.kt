package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm

fun ActivityFeedEvent.mergeWithNetwork(networkActivityFeedEvent: ActivityFeedEvent, realm: Realm) {
    // Only a key of exactly 0 gets a new one; a null key stays null.
    _realmId =
        if (_realmId == 0L)
            PrimaryKeyGenerator.getId(ActivityFeedEvent::class, realm)
        else
            _realmId

    // Network values overwrite local ones, nulls included; trip is never copied.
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
