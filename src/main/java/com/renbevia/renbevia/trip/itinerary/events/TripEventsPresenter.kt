/*
 * Drives the trip events screen for one trip day: once the view exists it reads the day id from
 * the interactor, then forwards event-list changes and day details from the services to the
 * interactor as display objects. Refresh reloads the events and notifies the interactor whether
 * the reload fails or completes. Attachment downloads feed throttled progress into a cancelable
 * dialog and pass the finished file path on.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.app.ProgressDialog
import android.content.Context
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.extensions.progressDialogTheme
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.BaseTripPresenter
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.ifNotNull
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class TripEventsPresenter(interactor: TripEventsInteractor) : BaseTripPresenter<TripEventsInteractor>(interactor) {

    val tripEventService = ServiceLocator.tripEventService
    val tripService = ServiceLocator.tripService
    val tripDayService = ServiceLocator.tripDayService
    val userService = ServiceLocator.userService

    /**
     * Assigned in onViewCreated; reading it before then, as refresh does, throws
     * IllegalStateException.
     */
    private var tripDayId by Delegates.notNull<Long>()

    override fun onViewCreated() {
        tripDayId = interactor!!.getTripDayId()

        // Every change is passed on: the view applies each emission's deltas to the list it
        // shows, so none may be skipped.
        tripEventService
                .monitorTripEvents(tripDayId)
                .subscribeOnLifecycle({
                    interactor?.updateTripEvents(it.deltas, it.items.map { TripEventDisplay(it) })
                })

        tripDayService
                .monitorTripDayAsync(tripDayId)
                .subscribeOnLifecycle({
                    interactor?.updateTripDay(TripDayDisplay(it))
                })
    }

    override fun onViewDestroyed() {

    }

    internal fun refresh() {
        tripEventService.refreshTripEvents(tripId, tripDayId, true)
                .subscribeOnLifecycle(
                        onError = {
                            interactor?.refreshFinished()
                        },
                        onCompleted = {
                            interactor?.refreshFinished()
                        })
    }
    
    internal fun downloadAttachment(tripIdeaDisplay: TripIdeaDisplay, context: Context) {
        var dialog: ProgressDialog? = null

        // The subscription starts before the dialog is built below, so an emission arriving before
        // that assignment finds dialog null and skips its progress and show calls. throttleLast
        // passes on only the latest value in each 50 ms window. The attachment URL must be
        // non-null or this throws.
        val dispose = ServiceLocator.attachmentService.downloadAttachment(tripIdeaDisplay.attachmentUrl!!)
                .throttleLast(50, TimeUnit.MILLISECONDS)
                .subscribeOnMainThread(
                        {
                            // The first value is scaled by 100 to match the dialog's max of 100:
                            // 0.456 becomes 45.6, which truncates to 45.
                            val progress = (it.first * 100).toInt()
                            dialog?.progress = progress
                            RenbeviaLog.v("Progress: $progress Path: ${it.second}")
                            // Report success once the file path is known; until then show the progress dialog
                            it.second.ifNotNull {
                                interactor?.attachmentDownloadSuccess(it, dialog)
                            }.or {
                                dialog?.show()
                            }
                        },
                        {
                            // The failure report receives the idea's name, which may be null, and
                            // the dialog, which may still be null.
                            interactor?.attachmentDownloadFailed(tripIdeaDisplay.name, dialog)
                        })

        dialog = ProgressDialog(context.progressDialogTheme()).apply {
            setTitle("Downloading…")
            setMessage(tripIdeaDisplay.name)
            setCancelable(true)
            // Cancelling the dialog unsubscribes, which stops any further progress and success
            // callbacks.
            setOnCancelListener { dispose.unsubscribe() }
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = 100
            progress = 0
        }
    }
}
