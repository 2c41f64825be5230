/*
 * Returns true when the report's host id differs from the fragment's user id.
 */
package com.renbevia.renbevia.trips

internal class NotHostCheck(
  private val report: TripReportDisplay,
  private val adapter: ProTripsFragment.ProTripsAdapter,
  private val position: Int) : () -> Boolean {
  override fun invoke() = report.hostId != adapter.fragment.userId
}
