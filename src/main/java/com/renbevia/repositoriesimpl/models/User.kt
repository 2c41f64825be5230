package com.renbevia.repositoriesimpl.models

import io.realm.RealmList
import io.realm.RealmObject

import java.util.Date

/**
 * Every field is nullable. A merge copies them over as they are, except trips, which it never
 * touches, and subscriptionProfile, which it merges as a nested object.
 */
open class User: RealmObject(), BaseModel {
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
