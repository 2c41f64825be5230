package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateOne
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.hasChat
import com.renbevia.travefycommon.isPersonal
import io.realm.Realm

/**
 * A blank or missing logo falls back to the shared default trip image.
 */
val Trip.imageUrlOrDefault: String
    get() = if (logoUrl.isNullOrBlank()) "https://trips.example/Content/app/images/Trip-image.jpg"
    else logoUrl!!

fun Trip.mergeWithNetwork(networkTrip: Trip, realm: Realm) {
    // Keeps a non-zero key; only a fresh object (key 0) gets a generated one.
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

    agentDisplayProfile = updateOrCreateOne(networkTrip.agentDisplayProfile,
        agentDisplayProfile,
        AgentDisplayProfile::class,
        { db, net -> db.mergeWithNetwork(net, realm) },
        { it.delete() },
        realm)
    // Trip users are paired by id, and both ids must be non-null because the matcher asserts them
    // with !!.
    updateOrCreateMany(networkTrip.tripUsers,
        tripUsers,
        TripUser::class,
        { db, net -> db.mergeWithNetwork(net, realm) },
        { i1, i2 -> i1.id!! == i2.id!! },
        { it.delete() },
        realm)
}

/**
 * && binds before ||, so the personal flavor always has chat; other flavors need chat support and
 * a clear chat-disabled bit.
 */
fun Trip.hasChat(): Boolean =
    appFlavor.isPersonal() || appFlavor.hasChat && (tripFeatures and TripFeatures.IS_CHAT_DISABLED.value) == 0

fun Trip.delete() {
    // Children are handled before the trip row is removed, since a deleted Realm object's fields
    // can no longer be read.
    tripDays?.deleteAllFromRealm()
    tripUsers?.deleteAllFromRealm()

    deleteFromRealm()
}
