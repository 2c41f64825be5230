package com.renbevia.renbevia.trips

/**
 * Implemented by the trip list activities. The activity hands every list to its fragments through
 * setTrips, and the fragments switch pull-to-refresh on or off as their lists scroll.
 */
interface TripsActivityCallbacks {
    fun setTrips(trips: List<TripReportDisplay>)

    fun enableRefreshView(enabled: Boolean)
}
