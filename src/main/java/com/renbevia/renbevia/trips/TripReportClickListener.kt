/*
 * Handles a tap on a trip report row by passing the report id and the fragment's userId to
 * unwraps, then asking the fragment's presenter to open the resulting trip.
 */
package com.renbevia.renbevia.trips

import android.view.View
import com.renbevia.travefycommon.unwraps

internal class TripReportClickListener(private val report: TripReportDisplay, private val adapter: PersonalTripsFragment.TripsAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val unwraps = unwraps(report.id, adapter.fragment.userId).unwrapped
        // A null result ignores the tap; otherwise elements 0 and 1 are the trip and user ids.
        if (unwraps != null) {
            val tripId = unwraps[0]
            val userId = unwraps[1]
            adapter.fragment.presenter.reportClicked(tripId, userId, report.currentTripUserId)
        }
    }
}
