/*
 * Copies a trip day's title and date; a null day leaves both null.
 */
package com.renbevia.renbevia.trip.itinerary.events

import com.renbevia.repositoriesimpl.models.TripDay

import java.util.Date

class TripDayDisplay(day: TripDay?, val title: String? = day?.title, val date: Date? = day?.date)
