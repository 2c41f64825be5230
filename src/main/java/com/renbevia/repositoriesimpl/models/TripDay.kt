/*
 * Defines the Realm-stored trip day and how it is updated and removed. mergeWithNetwork overwrites
 * the scalar fields from server data and replaces the three id arrays with fresh managed copies.
 * delete removes the events and arrays before the day.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class TripDay : RealmObject(), BaseModel {

    @PrimaryKey
    override var _realmId: Long? = null
    var id: Long? = null
    var tripId: Long? = null
    var title: String? = null
    var date: Date? = null
    var timeZoneId: String? = null
    var isActive: Boolean? = null
    var ordinal: Double? = null
    var tripEventIds: RealmLongArray? = null
    var tripEventTypeIds: RealmIntArray? = null
    var tripUserIds: RealmLongArray? = null
    var tripEvents: RealmList<TripEvent>? = null
    var trip: Trip? = null
    var type: Int = 0
    var createdOn: Date? = null
}

fun TripDay.mergeWithNetwork(networkTripDay: TripDay, realm: Realm) {
    // Same key rule as for trips: only a key of 0 gets a newly generated one.
    this._realmId        = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripDay::class, realm)
    this.id              = networkTripDay.id
    this.tripId          = networkTripDay.tripId
    this.title           = networkTripDay.title
    this.date            = networkTripDay.date
    this.ordinal         = networkTripDay.ordinal
    this.timeZoneId      = networkTripDay.timeZoneId
    this.isActive        = networkTripDay.isActive
    this.createdOn       = networkTripDay.createdOn
    this.type            = networkTripDay.type

    //delete old lists
    this.tripUserIds?.deleteFromRealm()
    this.tripEventIds?.deleteFromRealm()
    this.tripEventTypeIds?.deleteFromRealm()

    // The old arrays are already deleted, so each non-null network array is copied in as a new
    // managed object; tripEvents and trip are not touched.
    if (networkTripDay.tripUserIds != null) {
        this.tripUserIds = realm.copyToRealm(networkTripDay.tripUserIds!!)
    }

    if (networkTripDay.tripEventIds != null) {
        this.tripEventIds = realm.copyToRealm(networkTripDay.tripEventIds!!)
    }

    if (networkTripDay.tripEventTypeIds != null) {
        this.tripEventTypeIds = realm.copyToRealm(networkTripDay.tripEventTypeIds!!)
    }
}

fun TripDay.delete() {
    // toList() takes a snapshot, so each event's delete runs over a fixed copy rather than the
    // live list.
    this.tripEvents?.toList()?.forEach { it.delete() }
    tripEventIds?.deleteFromRealm()
    tripEventTypeIds?.deleteFromRealm()
    tripUserIds?.deleteFromRealm()
    // Runs last because the day's lists cannot be read after the day is deleted.
    deleteFromRealm()
}
