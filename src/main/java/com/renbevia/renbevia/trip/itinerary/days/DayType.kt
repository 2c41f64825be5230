/*
 * The two kinds of trip-day list entry; each value equals its ordinal.
 */
package com.renbevia.renbevia.trip.itinerary.days

enum class DayType(val value: Int) {
    DAY(0),
    SUPPLEMENTAL_INFORMATION(1)
}
