/*
 * Handles a tap on a trip report row. Trips the viewer can edit go to the presenter's trip-days
 * flow, and the rest open on the web.
 */
package com.renbevia.renbevia.trips

import android.view.View

import com.renbevia.travefycommon.unwraps

internal class ReportClickListener(
  private val report: TripReportDisplay,
  private val adapter: ProTripsFragment.ProTripsAdapter,
  private val position: Int) : View.OnClickListener {
  override fun onClick(v: View) {
    val chainer = unwraps(report.id, adapter.fragment.userId)

    // Nothing happens when unwrapped is null. Otherwise index 0 holds the report id and index 1
    // the user id.
    if (chainer.unwrapped != null) {
      val unwrapped = chainer.unwrapped!!
      val reportId = unwrapped[0]
      val userId = unwrapped[1]
      if (report.canEditTrip) {
        adapter.fragment.presenter.reportClicked(
          reportId,
          userId,
          report.currentTripUserId)
      } else {
        // Trips the user can't edit are opened in the browser
        adapter.fragment.presenter.viewOnWeb(reportId)
      }
    }
  }
}
