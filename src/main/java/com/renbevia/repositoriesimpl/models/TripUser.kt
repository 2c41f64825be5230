package com.renbevia.repositoriesimpl.models

import io.realm.RealmList
import io.realm.RealmObject

import java.util.Date

/**
 * Every field is nullable, and a merge copies network values straight over, so a null from the
 * network replaces a stored value.
 */
open class TripUser: RealmObject(), BaseModel {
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
