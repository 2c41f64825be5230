package com.renbevia.renbevia.trip.itinerary.idea

/**
 * Where the idea is on the map, and the name its marker shows.
 */
internal class MapsInfo(latitude: Double, longitude: Double, name: String) {
    val latitude: Double = latitude
    val longitude: Double = longitude
    val name: String = name
}
