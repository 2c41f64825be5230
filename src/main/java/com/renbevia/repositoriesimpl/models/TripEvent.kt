/*
 * Stores a trip event in Realm and adds helpers that decode its integer eventType, choose display
 * labels from the decoded type, and sync a local record with one from the network. Each is*
 * property calls getEventType, and the label functions test those properties in a fixed order, so
 * a change to the mapping or the type sets shifts every label. mergeWithNetwork copies the scalar
 * fields, then reconciles the id array, the images and the trip ideas. delete removes those
 * children before the event itself.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.models.EventType.*
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import com.renbevia.travefycommon.unwrap
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Realm-stored trip event; _realmId is the local primary key, separate from id, which
 * mergeWithNetwork copies from the network record.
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
     * Raw integer code, read through getEventType; the default UNKNOWN value decodes to EVENT, so
     * a fresh event reports isActivity as true.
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

/**
 * TRAIN, AUTOMOBILE and BUS sit in both the ground and transportation sets; CAR_RENTAL is only
 * ground, and FLIGHT and CRUISE are only transportation.
 */
private val GroundTransportationArray = arrayOf(TRAIN, CAR_RENTAL, AUTOMOBILE, BUS)
private val TransportationArray = arrayOf(TRAIN, FLIGHT, AUTOMOBILE, BUS, CRUISE)
private val LodgingArray = arrayOf(HOTEL, VACATION_RENTAL)

// The value of UNKNOWN maps to EVENT; any unrecognised value maps to UNKNOWN.
fun getEventType(eventType: Int): EventType {
    return when {
        eventType == FLIGHT.value -> FLIGHT
        eventType == CAR_RENTAL.value -> CAR_RENTAL
        eventType == TRAIN.value -> TRAIN
        eventType == CRUISE.value -> CRUISE
        eventType == BUS.value -> BUS
        eventType == WALK.value -> WALK
        eventType == HOTEL.value -> HOTEL
        eventType == VACATION_RENTAL.value -> VACATION_RENTAL
        eventType == CAMP.value -> CAMP
        eventType == AUTOMOBILE.value -> AUTOMOBILE
        eventType == FOOD.value -> FOOD
        eventType == INFO.value -> INFO
        eventType == EVENT.value || eventType == UNKNOWN.value -> EVENT
        else -> UNKNOWN
    }
}

fun TripEvent.getEventType(): EventType = getEventType(eventType)

/**
 * False for WALK, CAMP, INFO and unrecognised codes, the only getEventType results that none of
 * these properties covers.
 */
fun TripEvent.hasEventType() = isGroundTransportation || isFlight || isLodging || isCruise || isFood || isActivity

/**
 * True only for CAR_RENTAL and TRAIN, not for every transportation type.
 */
fun TripEvent.hasTransportationType() = isCarRental || isTrain

val TripEvent.isTransportation: Boolean
    get() = TransportationArray.contains(getEventType())

val TripEvent.isTrain: Boolean
    get() = getEventType() == TRAIN

val TripEvent.isCarRental: Boolean
    get() = getEventType() == CAR_RENTAL

val TripEvent.isLodging: Boolean
    get() = LodgingArray.contains(getEventType())

val TripEvent.isFlight: Boolean
    get() = getEventType() == FLIGHT

val TripEvent.isCruise: Boolean
    get() = getEventType() == CRUISE

val TripEvent.isFood: Boolean
    get() = getEventType() == FOOD

val TripEvent.isActivity: Boolean
    get() = getEventType() == EVENT

val TripEvent.isGroundTransportation: Boolean
    get() = GroundTransportationArray.contains(getEventType())

/**
 * A null flag counts as a departure; only an explicit true marks an arrival.
 */
fun TripEvent.isTransportationDeparture(): Boolean {
    return isTransportationArrival != true
}

fun TripEvent.depatureLabel(): String {
    if (isLodging) return "Check-in"
    if (isCarRental) return "Pick-up"
    return "Departure"
}

fun TripEvent.arrivalLabel(): String {
    if (isLodging) return "Check-out"
    if (isCarRental) return "Drop-off"
    return "Arrival"
}

fun TripEvent.segmentProviderNameLabel(): String {
    if (isFlight) return "Airline"
    return "Carrier"
}

fun TripEvent.transportationIdentifierLabel(): String {
    if (isFlight) return "Flight #"
    if (isTrain) return "Train #"
    return "Number"
}

fun TripEvent.placesLabel(): String {
    if (isFlight) return "Airport"
    if (isTrain) return "Station"
    if (isCruise) return "City/Port"
    return "Place"
}

/**
 * Order matters: trains, flights, buses, cruises and automobiles hit the first branch, while
 * CAR_RENTAL is outside TransportationArray and falls through to "Pick up at".
 */
fun TripEvent.startTimeLabel(): String {
    if (isTransportation) return "Departs at"
    if (isLodging) return "Check in at"
    if (isCarRental) return "Pick up at"
    return "Starts at"
}

fun TripEvent.terminalLabel(): String {
    if (isCruise) return "Cabin Type"
    return "Terminal"
}

fun TripEvent.gateLabel(): String {
    if (isCruise) return "Cabin #"
    return "Gate"
}

/**
 * Overwrites every scalar field with the network values, nulls included, then reconciles
 * tripUserIds, images and trip ideas; it creates and deletes Realm objects, so it must run inside
 * a write transaction on realm.
 */
fun TripEvent.mergeWithNetwork(networkTripEvent: TripEvent, realm: Realm) {
    // A key other than 0 is kept; 0 is replaced with a new one from PrimaryKeyGenerator.
    _realmId = if (_realmId != 0L) _realmId else PrimaryKeyGenerator.getId(TripEvent::class, realm)
    id = networkTripEvent.id
    tripDayId = networkTripEvent.tripDayId
    createdByTripUserId = networkTripEvent.createdByTripUserId
    bookingProviderName = networkTripEvent.bookingProviderName
    bookingProviderPhone = networkTripEvent.bookingProviderPhone
    bookingProviderUrl = networkTripEvent.bookingProviderUrl
    segmentProviderName = networkTripEvent.segmentProviderName
    segmentProviderPhone = networkTripEvent.segmentProviderPhone
    segmentProviderUrl = networkTripEvent.segmentProviderUrl
    bookingIdentifier = networkTripEvent.bookingIdentifier
    segmentIdentifier = networkTripEvent.segmentIdentifier
    ordinal = networkTripEvent.ordinal
    name = networkTripEvent.name
    description = networkTripEvent.description
    descriptionHtml = networkTripEvent.descriptionHtml

    startTimeZoneId = networkTripEvent.startTimeZoneId
    startTimeInMinutes = networkTripEvent.startTimeInMinutes
    durationInMinutes = networkTripEvent.durationInMinutes
    endTimeZoneId = networkTripEvent.endTimeZoneId

    startTerminal = networkTripEvent.startTerminal
    startGate = networkTripEvent.startGate
    endTerminal = networkTripEvent.endTerminal
    endGate = networkTripEvent.endGate

    priceInCents = networkTripEvent.priceInCents
    currencyCode = networkTripEvent.currencyCode

    vehicleType = networkTripEvent.vehicleType
    transportationIdentifier = networkTripEvent.transportationIdentifier

    eventType = networkTripEvent.eventType
    createdOn = networkTripEvent.createdOn
    isActive = networkTripEvent.isActive
    isTransportationArrival = networkTripEvent.isTransportationArrival
    // The old id array is deleted before replacement; when the network has an array, a managed
    // copy takes its place.
    tripUserIds?.deleteFromRealm()
    if (networkTripEvent.tripUserIds != null) {
        tripUserIds = realm.copyToRealm(networkTripEvent.tripUserIds!!)
    }

    // Images pair up by equal imageUrl, so a local image with a null URL matches nothing; matched
    // ones take the network URLs through TripEventImage.mergeWithNetwork.
    updateOrCreateMany(
            netThings = networkTripEvent.images,
            dbThings = images,
            clazz = TripEventImage::class,
            updater = { db, net -> db.mergeWithNetwork(net, realm) },
            comparer = { itDB, itNET -> itDB.imageUrl?.equals(itNET.imageUrl) ?: false },
            deleter = { it.delete() },
            realm = realm
    )

    val networkTripEventTripIdeas: RealmList<TripEventTripIdea>? = unwrap(networkTripEvent.tripEventTripIdeas).unwrapped
    // No network list means every local idea is unlinked and deleted.
    if (networkTripEventTripIdeas == null) {
        // toList() snapshots the list so that removing from tripEventTripIdeas doesn't disturb the
        // iteration.
        tripEventTripIdeas?.toList()?.forEach {
            tripEventTripIdeas?.remove(it)
            it.deleteFromRealm()
        }
    } else {
        // Remove local trip ideas that are no longer present on the network
        tripEventTripIdeas?.toList()?.forEach { dbTeti ->
            if (networkTripEventTripIdeas.none { dbTeti.id!! == it.id!! }) {
                tripEventTripIdeas?.remove(dbTeti)
                dbTeti.deleteFromRealm()
            }
        }

        // Update matching local trip ideas, create the missing ones
        for (networkTeti in networkTripEventTripIdeas) {
            // Ids are compared with !!, so a null id on either side throws. For example, with
            // local ids 1, 2 and network ids 2, 3, idea 1 was removed above, 2 is merged here and
            // 3 is created below.
            val dbTeti = tripEventTripIdeas?.firstOrNull { it.id!! == networkTeti.id!! }
            if (dbTeti != null) {
                dbTeti.mergeWithNetwork(networkTeti, realm)
                continue
            }
            val newTeti = realm.createObject(TripEventTripIdea::class.java)
            newTeti.mergeWithNetwork(networkTeti, realm)
            // The new idea gets its back-link to this event before being appended to the list.
            newTeti.tripEvent = this
            tripEventTripIdeas?.add(newTeti)
        }
    }
}

fun TripEvent.delete() {
    // Children go first because Realm forbids reading this object's fields once it is deleted;
    // images are removed in bulk, bypassing TripEventImage.delete.
    tripEventTripIdeas?.deleteAllFromRealm()
    images?.deleteAllFromRealm()
    tripUserIds?.deleteFromRealm()
    deleteFromRealm()
}
