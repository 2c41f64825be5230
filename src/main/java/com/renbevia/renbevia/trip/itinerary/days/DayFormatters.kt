/*
 * Lazily built formatters: one for an abbreviated month and day ("MMM d"), one for the full
 * weekday name.
 */
package com.renbevia.renbevia.trip.itinerary.days

import com.renbevia.travefycommon.extensions.UTC
import java.text.DateFormat
import java.text.SimpleDateFormat

internal val dateFormatter: DateFormat by lazy { SimpleDateFormat("MMM d").UTC() }

internal val dayOfWeekFormatter: DateFormat by lazy { SimpleDateFormat("EEEE").UTC() }
