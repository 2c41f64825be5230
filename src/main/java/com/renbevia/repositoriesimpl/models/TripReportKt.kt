package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm

val TripReport.imageUrlOrDefault: String
    get() = if (imageUrl.isNullOrBlank()) "https://trips.example/Content/app/images/Trip-image.jpg" else
        if (!imageUrl!!.startsWith("http")) "https://trips.example${imageUrl!!}" else imageUrl!!

fun TripReport.mergeWithNetwork(networkTripReport: TripReport, realm: Realm) {
    _realmId = if (_realmId != 0L) _realmId
    else PrimaryKeyGenerator.getId(TripReport::class, realm)

    id = networkTripReport.id
    verificationKey = networkTripReport.verificationKey
    name = networkTripReport.name
    locationDisplay = networkTripReport.locationDisplay
    estimatedCost = networkTripReport.estimatedCost
    isCostPerPerson = networkTripReport.isCostPerPerson
    imageUrl = networkTripReport.imageUrl
    lastEventAt = networkTripReport.lastEventAt
    lastActivityFeedEventId = networkTripReport.lastActivityFeedEventId
    eventCount = networkTripReport.eventCount
    isArchived = networkTripReport.isArchived
    isCanceled = networkTripReport.isCanceled
    isItineraryLocked = networkTripReport.isItineraryLocked
    isOrganizer = networkTripReport.isOrganizer
    dateStart = networkTripReport.dateStart
    dateEnd = networkTripReport.dateEnd
    hasUnseenEvents = networkTripReport.hasUnseenEvents
    currentTripUserId = networkTripReport.currentTripUserId
    hostId = networkTripReport.hostId
    currentTripUserIsCollaborator = networkTripReport.currentTripUserIsCollaborator
    currentTripUserIsTravelAdvisor = networkTripReport.currentTripUserIsTravelAdvisor
    hasAgentWithMobileApps = networkTripReport.hasAgentWithMobileApps
    // The old array object is removed before the field is reassigned, so repeated merges leave no
    // stray arrays behind.
    userIds?.deleteFromRealm()
    if(networkTripReport.userIds != null) {
        userIds = realm.copyToRealm<RealmLongArray>(networkTripReport.userIds)
    }
}

fun TripReport.delete() {
    // Deleting a report also deletes its linked trip; the trip and array go first, while this
    // row's fields are still readable.
    trip?.delete()
    userIds?.deleteFromRealm()
    deleteFromRealm()
}
