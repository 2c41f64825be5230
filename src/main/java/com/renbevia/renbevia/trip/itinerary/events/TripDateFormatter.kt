/*
 * Lazily builds one shared medium-style date formatter set to UTC on first access.
 */
package com.renbevia.renbevia.trip.itinerary.events

import com.renbevia.travefycommon.extensions.UTC

import java.text.DateFormat
import java.text.SimpleDateFormat

internal val tripDateFormatter: Lazy<DateFormat> = lazy {
    SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).UTC()
}
