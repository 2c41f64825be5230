/*
 * Stores a trip summary as a Realm object and adds helpers that resolve its image URL, overwrite
 * its fields from a network copy, and delete it with its linked objects. mergeWithNetwork keeps or
 * assigns the local primary key, copies every scalar field, then replaces the userIds object. The
 * trip and user links are left untouched by the merge. The merge and delete write to Realm, so
 * they must run inside a write transaction.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

open class TripReport() : RealmObject(), BaseModel {
    /**
     * A value of 0 means no local key has been assigned yet; mergeWithNetwork checks for this.
     */
    override var _realmId: Long? = 0
    var id: Long? = null
    var verificationKey: Long? = null
    var hostId: Long? = null
    var name: String? = null
    var locationDisplay: String? = null
    var estimatedCost: String? = null
    var isCostPerPerson: Boolean? = null
    var imageUrl: String? = null
    var lastEventAt: Date? = null
    var lastActivityFeedEventId: Long? = null
    var eventCount: Long? = null
    var isArchived: Boolean? = null
    var isCanceled: Boolean? = null
    var isItineraryLocked: Boolean? = null
    var isOrganizer: Boolean? = null
    var dateStart: Date? = null
    var dateEnd: Date? = null

    var hasUnseenEvents: Boolean = false

    var userIds: RealmLongArray? = null

    var trip: Trip? = null
    var user: User? = null

    var currentTripUserId: Long? = null

    var hasAgentWithMobileApps: Boolean = false

    var currentTripUserIsCollaborator: Boolean = false
    var currentTripUserIsTravelAdvisor: Boolean = false
}

/**
 * A null or blank imageUrl gives a fixed default image. A value not starting with "http" is
 * treated as a relative path and prefixed with the site host, so "/img/a.jpg" becomes host +
 * "/img/a.jpg". Any other value is returned unchanged.
 */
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
    // The old userIds object is deleted, and a managed copy of the network one is created in its
    // place.
    userIds?.deleteFromRealm()
    if(networkTripReport.userIds != null) {
        userIds = realm.copyToRealm<RealmLongArray>(networkTripReport.userIds)
    }
}

/**
 * The trip and userIds links are deleted first because once this object is deleted its fields can
 * no longer be read. The user link is not deleted.
 */
fun TripReport.delete() {
    trip?.delete()
    userIds?.deleteFromRealm()
    deleteFromRealm()
}
