/*
 * Gives each detail source the Int code that rating records store.
 */
package com.renbevia.repositoriesimpl.models

enum class IdeaDetailSource(val value: Int) {
    UNKNOWN(0),
    FOURSQUARE(1),
    FACTUAL(2),
    HOTEL(3),
    RENTAL(4),
    GOOGLE(5),
    TRIP_ADVISOR(6)
}
