/*
 * Drives the trip days screen by subscribing to the trip's days, the trip itself and its trip
 * report, and pushing display models to the interactor. The latest trip and trip report are cached
 * in fields so that an update from either stream can be combined with the last value of the other
 * for the description. Each trip update restarts monitoring of the trip's host, and every host
 * value passes through the setter, which checks the disabled and unpublished cases before showing
 * agent info. Event prefetching runs on the first days emission and again on the first one after
 * refresh.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.app.ProgressDialog

import com.renbevia.repositoriesimpl.models.PublishingStatus
import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.AggregateService
import com.renbevia.servicesimpl.services.TripDayService
import com.renbevia.servicesimpl.services.TripEventService
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.BaseTripPresenter
import com.renbevia.renbevia.login.TripPlansLoginActivity
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.isPersonal

import java.util.concurrent.TimeUnit

import rx.Subscription

class TripDaysPresenter(
        interactor: TripDaysInteractor)
    : BaseTripPresenter<TripDaysInteractor>(interactor) {

    override val requiresChat = true

    private val tripDayService: TripDayService = ServiceLocator.tripDayService
    private val tripService: TripService = ServiceLocator.tripService
    private val tripEventService: TripEventService = ServiceLocator.tripEventService
    private val userService: UserService = ServiceLocator.userService
    private val aggregateService: AggregateService = ServiceLocator.aggregateService

    /**
     * Held apart from the lifecycle subscriptions because it is started with
     * subscribeOnMainThread; it is replaced on every checkForHost call and released in
     * onViewDestroyed.
     */
    private var hostSubscription: Subscription? = null
    private var trip: TripDisplay? = null
    private var tripReport: TripReportDisplay? = null
    /**
     * Each new host is stored first, then shown as the agent only if neither the app-disabled
     * screen nor the trip-unpublished screen was started for it.
     */
    private var host: UserDisplay? = null
        set(host) {
            field = host
            if (!checkIfAppIsDisabled(host)) {
                if (!checkIfTripIsUnpublished(host))
                    updateAgentDisplay(host, trip)
            }
        }
    /**
     * Starts true so the first days emission prefetches events; refreshAllEvents clears it and
     * refresh sets it again, so later emissions skip the prefetch until the next refresh.
     */
    private var shouldRefreshEvents = true

    override fun onViewCreated() {
        super.onViewCreated()

        tripDayService.monitorTripDays(tripId).subscribeOnLifecycle({ days ->
            updateDaysDisplay(days)

            if (shouldRefreshEvents)
                refreshAllEvents(days)
        })

        // Debounce lets only the last trip of a burst arriving within 200 ms through, so rapid
        // changes cause one display update.
        tripService.monitorTripAsync(tripId)
                .map { TripDisplay(it) }
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribeOnLifecycle({
            trip = it

            // Uses the cached host; with no host yet this check returns false and the trip is
            // displayed.
            if (!checkIfAppIsDisabled(host)) {
                updateAgentDisplay(host, it)
                updateTripDescriptionDisplay(it, tripReport)

                // A trip with no hostId leaves any existing host monitoring running.
                trip?.hostId?.let { hostId ->
                    checkForHost(hostId)
                }

                trip?.let { nonNullTrip ->
                    interactor?.updateTripDisplay(nonNullTrip)
                }
            }
        })

        // Null reports are dropped, so the cached tripReport is never cleared by this stream.
        tripService
                .monitorTripReportAsync(tripId).filterOutNulls()
                .map { TripReportDisplay(it) }
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribeOnLifecycle({
            tripReport = it

            updateTripDescriptionDisplay(trip, it)
        })
    }

    override fun onViewDestroyed() {
        // Only the host subscription is released here, as it is the one not started with
        // subscribeOnLifecycle.
        hostSubscription?.unsubscribe()
    }

    fun copyInviteLink() {
        tripService.getInviteLink(tripId).subscribeOnLifecycle({
            interactor?.copyToClipboard(it)
        })
    }

    fun copyShareableLink() {
        tripService.getShareableLink(tripId).subscribeOnLifecycle({
            interactor?.copyToClipboard(it)
        })
    }

    /**
     * On success the dialog is handed to the interactor with the link; on error it is dismissed
     * here so it does not stay open.
     */
    fun getPdfLink(dialog: ProgressDialog) {
        tripService.getPdfLink(tripId).subscribeOnLifecycle({
            interactor?.pdfLinkGenerated(it, dialog)
        }, {
            dialog.dismiss()
        })
    }

    internal fun checkForHost(hostId: Long) {
        // In the personal flavor no host is ever monitored, so host stays null and no agent
        // display is shown.
        if (!appFlavor.isPersonal()) {
            hostSubscription?.unsubscribe()
            hostSubscription = userService.monitorUserAsync(hostId).filterOutNulls()
                    .map { UserDisplay(it) }
                    .subscribeOnMainThread({ host = it })
        }
    }

    internal fun refresh() {
        shouldRefreshEvents = true
        // Both error and completion end the refresh indicator, so a failed refresh does not leave
        // it spinning.
        aggregateService.appStartupData(userId, tripId, false, true, true, true, true, true).subscribeOnLifecycle(
                onError = {
                    interactor?.endRefresh()
                },
                onCompleted = {
                    interactor?.endRefresh()
                })
    }

    /** Prefetches the events and ideas of all days. */
    private fun refreshAllEvents(allDays: List<TripDay>) {
        shouldRefreshEvents = false
        tripEventService.prefetchAllEventsAndIdeas(tripId, allDays)
    }

    private fun updateAgentDisplay(host: UserDisplay?, trip: TripDisplay?) {
        host?.let {
            interactor?.updateAgentDisplay(AgentDisplay(it, trip))
        }
    }

    private fun updateTripDescriptionDisplay(trip: TripDisplay?,
                                             tripReport: TripReportDisplay?) {

        // A description is shown when either part exists; with both inviteMessage and
        // estimatedCost null the interactor gets null.
        if(trip?.inviteMessage == null && tripReport?.estimatedCost == null) {
            interactor?.updateTripDescriptionDisplay(null)
        } else {
            val description = trip?.inviteMessage
            var cost = tripReport?.estimatedCost
            val logoUrl = trip?.secondaryLogoUrl

            // Comparing with true treats a null flag as not per person; for example a cost of
            // "$500" with the flag true becomes "$500 per person".
            if(tripReport?.isCostPerPerson == true && cost != null) {
                cost =  "$cost per person"
            }

            interactor?.updateTripDescriptionDisplay(TripDescriptionDisplay(cost, description, logoUrl))
        }
    }

    private fun updateDaysDisplay(days: List<TripDay>) {
        val displays = days.map { DayDisplay(it) }
        interactor?.updateDaysDisplay(displays)
    }

    private fun checkIfAppIsDisabled(user: UserDisplay?): Boolean {
        // Only a non-null user whose hasNativeApps is explicitly false gets here; the result is
        // true only when the interactor exists and reports that it started the screen.
        if(user?.hasNativeApps == false) {
            // The agent profile's email is preferred, falling back to the user's username when the
            // profile or its email is null.
            return interactor?.startDisabledActivityForMode(
                    TripPlansLoginActivity.MODE_AGENT_DISABLED,
                    user?.fullName,
                    trip?.agentDisplayProfile?.displayEmail ?: user?.username,
                    trip?.agentDisplayProfile?.phone,
                    user?.id,
                    trip?.name) == true
        }
        return false
    }

    private fun checkIfTripIsUnpublished(user: UserDisplay?): Boolean {
        // Reads the cached trip, so with no trip received yet the status is null and this returns
        // false.
        if(trip?.publishingStatus == PublishingStatus.NOT_PUBLISHED.value) {
            return interactor?.startDisabledActivityForMode(
                    TripPlansLoginActivity.MODE_TRIP_UNPUBLISHED,
                    user?.fullName,
                    trip?.agentDisplayProfile?.displayEmail ?: user?.username,
                    trip?.agentDisplayProfile?.phone,
                    user?.id,
                    trip?.name) == true
        }
        return false
    }
}
