/*
 * Lists the app flavors this shared code can run as and answers feature questions for a flavor.
 * Each flavor belongs to exactly one of three private arrays, and the is-checks test membership
 * there. hasChat is true for every flavor.
 */
package com.renbevia.travefycommon

enum class AppFlavor {
    RENBEVIA_PERSONAL, RENBEVIA_TRIP_PLANS, RENBEVIA_PRO,
    AUSTRAL_TRIP_PLANS, PHONE_A_FLIGHT_TRIP_PLANS, TRAVEL_2_LEARN_TRIP_PLANS,
    ROUTES_TRAVEL_TRIP_PLANS, OWT_TRIP_PLANS, ELITE_STATUS_GROUP_TRIP_PLANS,
    ALLE_TRIP_PLANS, PREMIER_IRISH_GOLF_TOURS_TRIP_PLANS, CUEMBA_TRIP_PLANS,
    COCHA_TRIP_PLANS, DARE_TO_EXPLORE_TRIP_PLANS, RWW_TRIP_PLANS, TRAVSTORE_TRIP_PLANS,
    UP_IN_THE_AIR_LIFE_TRIP_PLANS, TRAVEL_OREGON_TRIP_PLANS
}

val AppFlavor.hasChat: Boolean
    get() = true

private val PersonalApps = arrayOf(AppFlavor.RENBEVIA_PERSONAL)
/**
 * A newly added enum constant must go into one of these arrays, or every is-check returns false
 * for it.
 */
private val TripPlansApps = arrayOf(
    AppFlavor.RENBEVIA_TRIP_PLANS,
    AppFlavor.AUSTRAL_TRIP_PLANS,
    AppFlavor.PHONE_A_FLIGHT_TRIP_PLANS,
    AppFlavor.TRAVEL_2_LEARN_TRIP_PLANS,
    AppFlavor.ROUTES_TRAVEL_TRIP_PLANS,
    AppFlavor.OWT_TRIP_PLANS,
    AppFlavor.ELITE_STATUS_GROUP_TRIP_PLANS,
    AppFlavor.ALLE_TRIP_PLANS,
    AppFlavor.PREMIER_IRISH_GOLF_TOURS_TRIP_PLANS,
    AppFlavor.CUEMBA_TRIP_PLANS,
    AppFlavor.COCHA_TRIP_PLANS,
    AppFlavor.DARE_TO_EXPLORE_TRIP_PLANS,
    AppFlavor.RWW_TRIP_PLANS,
    AppFlavor.TRAVSTORE_TRIP_PLANS,
    AppFlavor.UP_IN_THE_AIR_LIFE_TRIP_PLANS,
    AppFlavor.TRAVEL_OREGON_TRIP_PLANS
)
private val ProApps = arrayOf(AppFlavor.RENBEVIA_PRO)

fun AppFlavor.isPersonal() = PersonalApps.contains(this)
fun AppFlavor.isTripPlans() = TripPlansApps.contains(this)
fun AppFlavor.isPro() = ProApps.contains(this)

/**
 * True only for RENBEVIA_PRO, since ProApps holds just that flavor.
 */
val AppFlavor.hasActivity: Boolean
    get() = isPro()
