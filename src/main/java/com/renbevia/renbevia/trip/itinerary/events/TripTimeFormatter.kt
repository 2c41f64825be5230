/*
 * Lazily builds one shared short-style time formatter set to UTC on first access.
 */
package com.renbevia.renbevia.trip.itinerary.events

import com.renbevia.travefycommon.extensions.UTC

import java.text.DateFormat
import java.text.SimpleDateFormat

internal val tripTimeFormatter: Lazy<DateFormat> = lazy {
    SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).UTC()
}
