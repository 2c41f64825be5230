package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator

import io.realm.Realm

fun TripUser.mergeWithNetwork(networkTripUser: TripUser, realm: Realm) {
  // Only a key equal to 0 is replaced by a fresh one. A null or any other key is kept.
  _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripUser::class, realm)
  id = networkTripUser.id
  confirmed = networkTripUser.confirmed
  hasPayPalPaymentInstrument = networkTripUser.hasPayPalPaymentInstrument
  invitedOn = networkTripUser.invitedOn
  inviteRole = networkTripUser.inviteRole
  inviteStatus = networkTripUser.inviteStatus
  isDeclined = networkTripUser.isDeclined
  isUndecided = networkTripUser.isUndecided
  responded = networkTripUser.responded
  tripId = networkTripUser.tripId
  userId = networkTripUser.userId
  userIdRef = networkTripUser.userIdRef
  activityFeedEventId = networkTripUser.activityFeedEventId
  lastSeenCommentId = networkTripUser.lastSeenCommentId
}

fun TripUser.delete() {
  // This runs before deleteFromRealm, because the fields of a deleted object can no longer be
  // read.
  comments?.deleteAllFromRealm()
  deleteFromRealm()
}
