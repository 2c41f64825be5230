/*
 * Defines the Realm-stored record of a user's membership in a trip and two helpers for it. One
 * copies server values onto a stored record while keeping its local key. The other removes the
 * record together with its comments.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

open class TripUser: RealmObject(), BaseModel {
  /**
   * Zero marks a record that has no local key yet, and mergeWithNetwork replaces it with a
   * generated id.
   */
  override var _realmId: Long? = 0
  var id: Long? = null
  var activityFeedEventId: Long? = null
  var comments: RealmList<Comment>? = null
  var userIdRef: Long? = null
  var userId: Long? = null
  var hasPayPalPaymentInstrument: Boolean? = null
  var tripId: Long? = null
  var inviteRole: Short? = null
  var inviteStatus: Short? = null
  var invitedOn: Date? = null
  var confirmed: Boolean? = null
  var responded: Boolean? = null
  var isUndecided: Boolean? = null
  var isDeclined: Boolean? = null
  var lastSeenCommentId: Long? = null
}

fun TripUser.mergeWithNetwork(networkTripUser: TripUser, realm: Realm) {
  // For example, a stored record with _realmId 5 keeps 5, while a fresh one at 0 gets a new id
  // from PrimaryKeyGenerator for TripUser in this realm.
  _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripUser::class, realm)
  // Each field is overwritten, nulls included, while comments and _realmId are not taken from the
  // network copy.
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
  // Comments go first, since once the TripUser itself is deleted from Realm its comments list can
  // no longer be read.
  comments?.deleteAllFromRealm()
  deleteFromRealm()
}
