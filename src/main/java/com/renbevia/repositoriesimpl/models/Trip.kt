/*
 * Defines the Realm-stored trip and the helpers that keep it in step with server data.
 * mergeWithNetwork copies a parsed trip onto a stored one inside an open Realm. It uses the shared
 * update-or-create helpers for the nested agent profile and trip users. hasChat combines the
 * tripFeatures bits with the app flavor, and delete removes day and user rows before the trip.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateOne
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.hasChat
import com.renbevia.travefycommon.isPersonal
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Trip : RealmObject(), BaseModel {
    @PrimaryKey override var _realmId: Long? = null
    var id: Long? = null
    var name: String? = null
    var active: Boolean? = null
    var canceled: Boolean? = null
    var createdOn: Date? = null
    var dateEnd: Date? = null
    var dateStart: Date? = null
    var hostId: Long? = null
    var logoUrl: String? = null
    var brandLogoUrl: String? = null
    var secondaryLogoUrl: String? = null
    var agentDisplayProfile: AgentDisplayProfile? = null
    @SerializedName("inviteMessageHtml")
    var inviteMessage: String? = null
    var brandStyleSheetUrl: String? = null
    var pro: Boolean? = null
    var publishingStatus: Int = PublishingStatus.PUBLISHED.value
    var openInviteCode: String? = null

    var tripDays: RealmList<TripDay>? = null
    var tripUsers: RealmList<TripUser>? = null
    var activityFeedEvents: RealmList<ActivityFeedEvent>? = null

    var guest: Boolean? = null
    var selectedOn: Date? = null
    var tripConfigurationId: String? = null
    var tripReport: TripReport? = null
    var hasOfflineAccess: Boolean? = null
    /**
     * Bit set of TripFeatures values; 0 means no flags are set, so chat is not disabled.
     */
    var tripFeatures: Int = 0
    var verificationKey: Long? = null
    var openInvite: Boolean? = null
}

/**
 * Falls back to a fixed default image URL when logoUrl is null, empty or whitespace, so the !!
 * below only runs on a non-blank value.
 */
val Trip.imageUrlOrDefault: String
    get() = if (logoUrl.isNullOrBlank()) "https://trips.example/Content/app/images/Trip-image.jpg"
    else logoUrl!!

fun Trip.mergeWithNetwork(networkTrip: Trip, realm: Realm) {
    // A key of 0 is replaced with a new one from PrimaryKeyGenerator; any other value, null
    // included, is kept.
    _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(Trip::class, realm)
    id = networkTrip.id
    hostId = networkTrip.hostId
    name = networkTrip.name
    openInviteCode = networkTrip.openInviteCode
    tripConfigurationId = networkTrip.tripConfigurationId
    brandLogoUrl = networkTrip.brandLogoUrl
    logoUrl = networkTrip.logoUrl
    brandStyleSheetUrl = networkTrip.brandStyleSheetUrl
    active = networkTrip.active
    canceled = networkTrip.canceled
    openInvite = networkTrip.openInvite
    guest = networkTrip.guest
    pro = networkTrip.pro
    verificationKey = networkTrip.verificationKey
    createdOn = networkTrip.createdOn
    selectedOn = networkTrip.selectedOn
    dateStart = networkTrip.dateStart
    dateEnd = networkTrip.dateEnd
    publishingStatus = networkTrip.publishingStatus
    tripFeatures = networkTrip.tripFeatures
    hasOfflineAccess = networkTrip.hasOfflineAccess
    inviteMessage = networkTrip.inviteMessage
    secondaryLogoUrl = networkTrip.secondaryLogoUrl

    // The nested profile goes through updateOrCreateOne with a merge step and a delete step, and
    // the returned object becomes this trip's profile.
    agentDisplayProfile = updateOrCreateOne(networkTrip.agentDisplayProfile,
        agentDisplayProfile,
        AgentDisplayProfile::class,
        { db, net -> db.mergeWithNetwork(net, realm) },
        { it.delete() },
        realm)
    // Users are matched on id, and the !! means a null id on either side throws. tripDays,
    // activityFeedEvents and tripReport are left untouched.
    updateOrCreateMany(networkTrip.tripUsers,
        tripUsers,
        TripUser::class,
        { db, net -> db.mergeWithNetwork(net, realm) },
        { i1, i2 -> i1.id!! == i2.id!! },
        { it.delete() },
        realm)
}

/**
 * || binds looser than &&, so a personal flavor always has chat. Otherwise the flavor must support
 * chat and the IS_CHAT_DISABLED bit must be clear; with that bit set, the result is false.
 */
fun Trip.hasChat(): Boolean =
    appFlavor.isPersonal() || appFlavor.hasChat && (tripFeatures and TripFeatures.IS_CHAT_DISABLED.value) == 0

fun Trip.delete() {
    tripDays?.deleteAllFromRealm()
    tripUsers?.deleteAllFromRealm()

    // Runs last because the trip's lists cannot be read once the trip object is deleted.
    deleteFromRealm()
}
