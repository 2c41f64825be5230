/*
 * Defines the Realm-stored user account with a nested subscription profile, plus merge and delete
 * helpers. Merging keeps the record's local key or assigns one, then overwrites the flat fields
 * from the server copy. The nested profile is handed to updateOrCreateOne along with its own merge
 * and delete steps. Deleting removes the profile before the user.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateOne
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

open class User: RealmObject(), BaseModel {
  /**
   * This stays 0 until mergeWithNetwork assigns a generated key.
   */
  override var _realmId: Long? = 0
  var hasLead: Boolean? = null
  var id: Long? = null
  var hasMentioned: Boolean? = null
  var isEmailConfirmed: Boolean? = null
  var isGuest: Boolean? = null
  var recentlyViewedTripId: Long? = null
  var imageUrl: String? = null
  var username: String? = null
  var subscriptionProfile: SubscriptionProfile? = null
  var defaultInPaymentInstrumentId: Long? = null
  var defaultOutPaymentInstrumentId: Long? = null
  var defaultSecondaryOutPaymentInstrumentId: Long? = null
  var fullName: String? = null
  var disableActivityEmails: Boolean? = null
  var isRegistered: Boolean? = null
  var sentCheckingInEmailOn: Date? = null
  var stripeVerificationNeeded: String? = null
  var isSysAdmin: Boolean? = null
  var hasPassword: Boolean? = null
  var trips: RealmList<TripReport> ? = null
}

fun User.mergeWithNetwork(networkUser: User, realm: Realm) {
  // A nonzero key is kept as it is, and only 0 triggers a new id from PrimaryKeyGenerator for User
  // in this realm.
  _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(User::class, realm)
  // Scalar fields are copied even when they are null on the network copy, so a missing server
  // value clears the stored one, and trips is not touched here.
  id = networkUser.id
  fullName = networkUser.fullName
  imageUrl = networkUser.imageUrl
  disableActivityEmails = networkUser.disableActivityEmails
  hasLead = networkUser.hasLead
  hasMentioned = networkUser.hasMentioned
  isEmailConfirmed = networkUser.isEmailConfirmed
  isGuest = networkUser.isGuest
  isRegistered = networkUser.isRegistered
  recentlyViewedTripId = networkUser.recentlyViewedTripId
  username = networkUser.username
  defaultInPaymentInstrumentId = networkUser.defaultInPaymentInstrumentId
  defaultOutPaymentInstrumentId = networkUser.defaultOutPaymentInstrumentId
  defaultSecondaryOutPaymentInstrumentId = networkUser.defaultSecondaryOutPaymentInstrumentId
  sentCheckingInEmailOn = networkUser.sentCheckingInEmailOn
  stripeVerificationNeeded = networkUser.stripeVerificationNeeded
  isSysAdmin = networkUser.isSysAdmin
  hasPassword = networkUser.hasPassword
  // The nested profile gets its own merge step, run against the same realm, and its own delete step.
  subscriptionProfile =
    updateOrCreateOne(networkUser.subscriptionProfile, subscriptionProfile, SubscriptionProfile::class,
      { db: SubscriptionProfile, net: SubscriptionProfile -> db.mergeWithNetwork(net, realm) },
      { it.delete() }, realm, false)
}

fun User.delete() {
  // The profile is removed first because the user object can no longer be read once it is deleted
  // from Realm, and the trips list is left in place.
  subscriptionProfile?.delete()
  deleteFromRealm()
}
