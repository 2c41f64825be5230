/*
 * Pairs a days label with its rendered time strings; both may be null.
 */
package com.renbevia.renbevia.trip.itinerary.idea

internal class Hours(days: String?, renderedTime: List<String>?) {
    val days: String? = days
    val renderedTime: List<String>? = renderedTime
}
