/*
 * Names two trip settings, each tied to a distinct single-bit Int value.
 */
package com.renbevia.repositoriesimpl.models

enum class TripFeatures(val value: Int) {
    IS_ITINERARY_LOCKED(2),
    IS_CHAT_DISABLED(4)
}
