/*
 * Handles trip, trip-report, trip-user and recently-used-trip operations, mostly by delegating to
 * repositories from RepositoryLocator. On top of them it builds invite and share URLs from the
 * first non-null trip or report emitted. It also picks a default trip report from a user's list,
 * and at app start fetches the best report and marks its trip as current.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.models.PublishingStatus
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.baseUrl
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.takeIfNotNull
import com.renbevia.travefycommon.isPro
import com.renbevia.travefycommon.unwrap
import rx.Observable

class TripServiceImpl : BaseServiceImpl(), TripService {
    private val tripRepo = RepositoryLocator.tripRepository
    private val userRepo = RepositoryLocator.userRepository
    private val tripReportRepo = RepositoryLocator.tripReportRepository
    override fun monitorTripReports(userId: Long) = tripReportRepo.monitorTripReports(userId)

    /**
     * Passes whether the current app flavor is pro alongside the user id.
     */
    override fun refreshTripReports(userId: Long) = tripReportRepo.refreshTripReports(userId, appFlavor.isPro())

    override fun monitorTripReportAsync(tripId: Long) = tripReportRepo.monitorTripReportAsync(tripId)

    override fun refreshTripReport(userId: Long, tripId: Long) = tripReportRepo.refreshTripReport(userId, tripId)

    override fun monitorTripAsync(tripId: Long) = tripRepo.monitorTripAsync(tripId)

    override fun refreshTrip(tripId: Long) = tripRepo.refreshTrip(tripId)

    override fun setCurrentTripId(userId: Long, tripId: Long): Observable<Unit> {
        // The log's trip id is set as soon as this is called, even if the returned Observable is
        // never subscribed.
        RenbeviaLog.tripId = tripId
        return userRepo.setRecentlyUsedTrip(tripId, userId)
    }

    override fun getPdfLink(tripId: Long) = tripRepo.getPdfLink(tripId)

    /**
     * take(1) completes after the first non-null trip, so later updates emit nothing; trip 42 with
     * invite code abc gives baseUrl followed by trips/42/join/abc.
     */
    override fun getInviteLink(tripId: Long) = monitorTripAsync(tripId)
            .filterOutNulls()
            .map { "${baseUrl}trips/$tripId/join/${it.openInviteCode}" }
            .take(1)

    override fun getShareableLink(tripId: Long) = monitorTripReportAsync(tripId)
            .filterOutNulls()
            .map { "${baseUrl}trips/$tripId/${it.verificationKey}" }
            .take(1)

    override fun inviteToApp(tripId: Long, firstName: String, lastName: String, email: String, ccOnInvite: Boolean, customMessage: String) =
        tripRepo.inviteToApp(tripId, firstName, lastName, email, ccOnInvite, customMessage)

    override fun getDefaultTrip(user: User, tripReports: List<TripReport>): TripReport? {
        val sortedTripReports = tripReports.sortedByDescending { it.lastEventAt }
        // For example, if the recently viewed report is a pro trip that is not published, it is
        // skipped, and the newest report by lastEventAt is returned instead.
        val recentlyUsedTripReport = sortedTripReports.firstOrNull {
            //pro trips that aren't published are skipped
            (it.trip?.pro == false || it.trip?.publishingStatus == PublishingStatus.PUBLISHED.value) &&
                    it.id == user.recentlyViewedTripId
        }

        // Returns null only when tripReports is empty.
        return recentlyUsedTripReport ?: sortedTripReports.firstOrNull()
    }

    override fun appStartupOnlyGetBestTripReport(userId: Long?): Pair<TripReport, Long>? {
        // A null userId returns null without touching the repository.
        userId ?: return null
        // On a result, setCurrentTripId runs with the pair's first report id; apply returns the
        // same pair unchanged.
        return tripReportRepo.appStartupOnlyGetBestTripReport(userId).unwrap().unwrapped?.apply {
            setCurrentTripId(userId, first.id!!)
        }
    }

    override fun monitorTripUser(tripUserId: Long) =
            tripRepo.monitorTripUser(tripUserId)

    override fun monitorTripUsers(tripId: Long) =
            tripRepo.monitorTripUsers(tripId)

    /**
     * A trip with no user matching userId throws via !! inside map, which reaches subscribers as
     * an error.
     */
    override fun getTripUserIdAsync(tripId: Long, userId: Long) = tripRepo.getTrip(tripId).takeIfNotNull { it.data }
            .map { findTripUser(it, userId)?.id!!  }

    private fun findTripUser(trip: Trip, userId: Long) = trip.tripUsers?.find { it.userId!! == userId }
}
