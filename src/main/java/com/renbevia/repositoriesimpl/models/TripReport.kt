package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject
import java.util.Date

open class TripReport() : RealmObject(), BaseModel {
    /**
     * 0 means no key yet; mergeWithNetwork assigns one on the first merge.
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

    /**
     * Stored as its own object, so merge and delete remove it explicitly.
     */
    var userIds: RealmLongArray? = null

    var trip: Trip? = null
    var user: User? = null

    var currentTripUserId: Long? = null

    var hasAgentWithMobileApps: Boolean = false

    var currentTripUserIsCollaborator: Boolean = false
    var currentTripUserIsTravelAdvisor: Boolean = false
}
