package com.renbevia.repositoriesimpl.models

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
    /**
     * These id arrays are separate Realm objects owned by this day; mergeWithNetwork and delete
     * remove them explicitly.
     */
    var tripEventIds: RealmLongArray? = null
    var tripEventTypeIds: RealmIntArray? = null
    var tripUserIds: RealmLongArray? = null
    var tripEvents: RealmList<TripEvent>? = null
    var trip: Trip? = null
    var type: Int = 0
    var createdOn: Date? = null
}
