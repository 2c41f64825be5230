/*
 * Turns a stored TripDay into the values the day list rows read. Every field is computed once, at
 * construction, through default arguments.
 */
package com.renbevia.renbevia.trip.itinerary.days

import com.renbevia.repositoriesimpl.models.EventType
import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.repositoriesimpl.models.getEventType
import com.renbevia.repositoriesimpl.models.toList

import java.util.Date

/**
 * The constructor throws if the id is null, or if type is not a valid ordinal (0 gives DAY, 1
 * gives SUPPLEMENTAL_INFORMATION). Null event lists become empty lists. isDay is fixed at
 * construction, so reassigning type later leaves it unchanged.
 */
class DayDisplay (
        tripDay: TripDay,
        val tripDayId:Long = tripDay.id!!,
        val date: Date? = tripDay.date,
        val title:String? = tripDay.title,
        var type: DayType = DayType.values()[tripDay.type],
        val eventIds: List<Long> = tripDay.tripEventIds?.toList() ?: emptyList(),
        val eventTypes: List<EventType> = tripDay.tripEventTypeIds?.toList()?.map { getEventType(it) } ?: emptyList(),
        val isDay:Boolean = (type == DayType.DAY)
)
