package com.renbevia.repositoriesimpl.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Realm subclasses model classes at runtime, so this class must stay open. Fields are nullable so
 * a value missing from the data stays distinct from zero or false.
 */
open class TripEvent : RealmObject(), BaseModel {
    @PrimaryKey
    override var _realmId: Long? = null
    var tripDayId: Long? = null

    var id: Long? = null

    var createdByTripUserId: Long? = null

    var bookingProviderName: String? = null

    var bookingProviderPhone: String? = null

    var bookingProviderUrl: String? = null

    var segmentProviderName: String? = null

    var segmentProviderPhone: String? = null

    var segmentProviderUrl: String? = null

    var bookingIdentifier: String? = null

    var segmentIdentifier: String? = null

    var ordinal: Double? = null

    var name: String? = null

    var description: String? = null

    var descriptionHtml: String? = null

    var startTimeZoneId: String? = null

    var startTimeInMinutes: Long? = null

    var durationInMinutes: Long? = null

    var endTimeZoneId: String? = null

    var startTerminal: String? = null

    var startGate: String? = null

    var endTerminal: String? = null

    var endGate: String? = null

    var priceInCents: Long? = null

    var currencyCode: String? = null

    var vehicleType: String? = null

    var transportationIdentifier: String? = null

    /**
     * Stored as a raw Int because Realm cannot persist an enum; an unset event reads as UNKNOWN,
     * never null.
     */
    var eventType: Int = EventType.UNKNOWN.value

    var createdOn: Date? = null

    var isActive: Boolean? = null

    var isTransportationArrival: Boolean? = null

    var tripUserIds: RealmLongArray? = null

    var tripEventTripIdeas: RealmList<TripEventTripIdea>? = null

    var images: RealmList<TripEventImage>? = null

    var tripDay: TripDay? = null
}
