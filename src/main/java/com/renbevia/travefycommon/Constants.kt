/*
 * Holds process-wide app settings. Some are assigned through SetOnceDelegate and the rest are
 * computed lazily from the Android Context: the app's package identity, its version code, its
 * flavor, and the server base URL. globalContext must be assigned before any lazy value or
 * host-override function is first used, and isBeta must be assigned before baseUrl is read. Each
 * lazy value is computed on first access and then cached for the rest of the process.
 */
package com.renbevia.travefycommon

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager

/**
 * Assigned through SetOnceDelegate; appVersionCode, appIdentifier, appFlavor, baseUrl and both
 * host-override functions all read it.
 */
var globalContext by SetOnceDelegate<Any?, Context>()

const val StageUrl = "https://stage.tripapp.example/"
const val ProdUrl = "https://tripapp.example/"
/**
 * Each partner URL is returned by baseUrl for exactly one flavor.
 */
const val RoutesTravelUrl = "https://partner01.tripapp.example/"
const val Travel2LearnUrl = "https://partner02.tripapp.example/"
const val OwtUrl = "https://partner03.tripapp.example/"
const val EliteStatusGroupUrl = "https://partner04.tripapp.example/"
const val PhoneAFlightUrl = "https://app.partner05.example/"
const val TravelOregonUrl = "https://trips.partner06.example/"
const val CochaUrl = "https://trips.partner07.example/"
const val UpInTheAirLifeUrl = "https://partner08.tripapp.example/"
const val TravstoreUrl = "https://trips.partner09.example/"
const val RWWUrl = "https://trips.partner10.example/"
const val PremierIrishGolfToursUrl = "https://itineraries.partner11.example/"
const val AlleUrl = "https://partner12.tripapp.example/"
const val AustralUrl = "https://trips.partner13.example/"
const val DareToExploreUrl = "https://trips.partner14.example/"
const val CUEMBAUrl = "https://partner15.tripapp.example/"

/**
 * Version code of the installed app
 */
val appVersionCode by lazy {
    // Looks up this app's own package info by appIdentifier with no extra flags.
    globalContext.packageManager.getPackageInfo(appIdentifier, 0).versionCode
}

/**
 * The version of Android as reported by the OS
 */
val osVersion: String by lazy {
    Build.VERSION.RELEASE
}

/**
 * The app id or bundle id of this app, which can be used to distinguish the Pro app from the various Trip Plan versions.
 */
val appIdentifier: String by lazy {
    globalContext.packageName
}

/**
 * The flavor of this app as deduced by inspecting appIdentifier
 */
val appFlavor: AppFlavor by lazy {
    // Matches the exact package name. Any other id throws IllegalStateException on first access,
    // and because a failed lazy initializer is not cached, every later read retries and throws
    // again.
    when (appIdentifier) {
        "com.renbevia.pro" -> AppFlavor.RENBEVIA_PRO
        "com.renbevia.tripplans" -> AppFlavor.RENBEVIA_TRIP_PLANS
        "com.renbevia.routestravel.tripplans" -> AppFlavor.ROUTES_TRAVEL_TRIP_PLANS
        "com.renbevia.travel2learn.tripplans" -> AppFlavor.TRAVEL_2_LEARN_TRIP_PLANS
        "com.renbevia.daretoexplore.tripplans" -> AppFlavor.DARE_TO_EXPLORE_TRIP_PLANS
        "com.renbevia.owt.tripplans" -> AppFlavor.OWT_TRIP_PLANS
        "com.renbevia.elitestatusgroup.tripplans" -> AppFlavor.ELITE_STATUS_GROUP_TRIP_PLANS
        "com.renbevia.phoneaflight.tripplans" -> AppFlavor.PHONE_A_FLIGHT_TRIP_PLANS
        "com.renbevia.traveloregon.tripplans" -> AppFlavor.TRAVEL_OREGON_TRIP_PLANS
        "com.renbevia.go" -> AppFlavor.RENBEVIA_PERSONAL
        "com.renbevia.cocha.tripplans" -> AppFlavor.COCHA_TRIP_PLANS
        "com.renbevia.upintheairlife.tripplans" -> AppFlavor.UP_IN_THE_AIR_LIFE_TRIP_PLANS
        "com.renbevia.travstore.tripplans" -> AppFlavor.TRAVSTORE_TRIP_PLANS
        "com.renbevia.rww.tripplans" -> AppFlavor.RWW_TRIP_PLANS
        "com.renbevia.premieririshgolftours.tripplans" -> AppFlavor.PREMIER_IRISH_GOLF_TOURS_TRIP_PLANS
        "com.renbevia.alle.tripplans" -> AppFlavor.ALLE_TRIP_PLANS
        "com.renbevia.austral.tripplans" -> AppFlavor.AUSTRAL_TRIP_PLANS
        "com.renbevia.cuemba.tripplans" -> AppFlavor.CUEMBA_TRIP_PLANS
        else -> throw IllegalStateException("Couldn't find AppFlavor for package id ${globalContext.packageName}")
    }
}

/**
 * True if this is the Beta version of the app
 */
var isBeta by SetOnceDelegate<Any?, Boolean>()

/**
 * True if we are running on a debug build
 */
var isDebug by SetOnceDelegate<Any?, Boolean>()

/**
 * Shared preference key used by both getHostOverride and setHostOverride.
 */
const val HostOverrideKey = "HostOverride"

fun getHostOverride(): String? {
    // Returns null when no override has been stored.
    return PreferenceManager.getDefaultSharedPreferences(globalContext).getString(HostOverrideKey, null)
}

fun setHostOverride(hostOverride: String?) {
    // Passing null removes the key, so getHostOverride returns null again afterwards; commit
    // writes synchronously.
    if (hostOverride != null) {
        PreferenceManager.getDefaultSharedPreferences(globalContext).edit().putString(HostOverrideKey, hostOverride).commit()
    } else {
        PreferenceManager.getDefaultSharedPreferences(globalContext).edit().remove(HostOverrideKey).commit()
    }
}

/**
 * Base URL for this app's flavor, or the stored host override in beta builds
 */
val baseUrl: String by lazy {
    // In a beta build with a stored override such as StageUrl, that value wins over the flavor
    // mapping. Because baseUrl is lazy, calling setHostOverride after the first read does not
    // change it within the same process.
    if (isBeta && getHostOverride() != null) return@lazy getHostOverride()!!
    // This when is used as a value, so it must be exhaustive: a new AppFlavor constant will not
    // compile until it gets a branch here.
    return@lazy when (appFlavor) {
        // These three flavors all share the production URL.
        AppFlavor.RENBEVIA_PERSONAL, AppFlavor.RENBEVIA_TRIP_PLANS, AppFlavor.RENBEVIA_PRO -> ProdUrl
        AppFlavor.ROUTES_TRAVEL_TRIP_PLANS -> RoutesTravelUrl
        AppFlavor.TRAVEL_2_LEARN_TRIP_PLANS -> Travel2LearnUrl
        AppFlavor.OWT_TRIP_PLANS -> OwtUrl
        AppFlavor.ELITE_STATUS_GROUP_TRIP_PLANS -> EliteStatusGroupUrl
        AppFlavor.PHONE_A_FLIGHT_TRIP_PLANS -> PhoneAFlightUrl
        AppFlavor.TRAVEL_OREGON_TRIP_PLANS -> TravelOregonUrl
        AppFlavor.COCHA_TRIP_PLANS -> CochaUrl
        AppFlavor.UP_IN_THE_AIR_LIFE_TRIP_PLANS -> UpInTheAirLifeUrl
        AppFlavor.TRAVSTORE_TRIP_PLANS -> TravstoreUrl
        AppFlavor.RWW_TRIP_PLANS -> RWWUrl
        AppFlavor.PREMIER_IRISH_GOLF_TOURS_TRIP_PLANS -> PremierIrishGolfToursUrl
        AppFlavor.ALLE_TRIP_PLANS -> AlleUrl
        AppFlavor.AUSTRAL_TRIP_PLANS -> AustralUrl
        AppFlavor.DARE_TO_EXPLORE_TRIP_PLANS -> DareToExploreUrl
        AppFlavor.CUEMBA_TRIP_PLANS -> CUEMBAUrl
    }
}
