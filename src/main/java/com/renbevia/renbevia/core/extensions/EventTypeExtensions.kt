/*
 * Maps each event type to a display color and an icon resource, and gives related types the same
 * look. Both use a when with a fallback. In color, types not named in a branch get the theme's
 * primary color from the global context. In drawable, unnamed types keep the generic event icon.
 */
package com.renbevia.renbevia.core.extensions

import android.graphics.Color
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import com.renbevia.repositoriesimpl.models.EventType
import com.renbevia.renbevia.R
import com.renbevia.travefycommon.globalContext

fun EventType.color(): Int {
    return when (this) {
        EventType.FLIGHT -> Color.rgb(204, 170, 85)
        EventType.TRAIN, EventType.WALK -> Color.rgb(244, 154, 193)
        EventType.AUTOMOBILE, EventType.CAR_RENTAL -> Color.rgb(192, 158, 218)
        EventType.CRUISE -> Color.rgb(102, 204, 153)
        EventType.HOTEL, EventType.VACATION_RENTAL, EventType.CAMP -> Color.rgb(255, 138, 60)
        EventType.FOOD -> Color.rgb(144, 213, 236)
        EventType.BUS -> Color.rgb(242, 116, 144)
        EventType.INFO -> Color.rgb(98, 126, 140)
        // EVENT and UNKNOWN get this fixed color rather than the theme color from the else branch.
        EventType.EVENT, EventType.UNKNOWN -> Color.rgb(44, 62, 80)
        else -> ContextCompat.getColor(globalContext, R.color.color_primary)
    }
}

@DrawableRes fun EventType.drawable(): Int {
    // Default icon, kept for EVENT, UNKNOWN and any other unlisted type, since those reach the
    // empty else.
    @DrawableRes var drawable = R.drawable.ic_event_event
    when (this) {
        EventType.FLIGHT -> drawable = R.drawable.ic_event_flight
        EventType.TRAIN, EventType.WALK -> drawable = R.drawable.ic_event_transit
        EventType.AUTOMOBILE, EventType.CAR_RENTAL -> drawable = R.drawable.ic_event_car
        EventType.CRUISE -> drawable = R.drawable.ic_event_cruise
        EventType.HOTEL, EventType.VACATION_RENTAL, EventType.CAMP -> drawable = R.drawable.ic_event_accomodation
        EventType.FOOD -> drawable = R.drawable.ic_event_food
        EventType.BUS -> drawable = R.drawable.ic_event_bus
        EventType.INFO -> drawable = R.drawable.ic_event_info
        else -> {}
    }
    return drawable
}
