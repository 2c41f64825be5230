/*
 * Declares the trip events interactor, which supplies the trip day id, takes day and event display
 * data, and reports refresh completion and attachment download outcomes along with a possibly null
 * progress dialog.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.app.ProgressDialog
import android.net.Uri

import com.renbevia.renbevia.core.uibases.BaseTripInteractor

import difflib.Delta

interface TripEventsInteractor : BaseTripInteractor {

    fun getTripDayId(): Long

    fun updateTripDay(display: TripDayDisplay)

    /**
     * changes holds difflib deltas over Long values and may be null, while display holds the full
     * event list.
     */
    fun updateTripEvents(changes: List<Delta<Long>>?,
                         display: List<TripEventDisplay>)

    fun refreshFinished()

    fun attachmentDownloadSuccess(uri: Uri, progressDialog: ProgressDialog?)

    fun attachmentDownloadFailed(message: String?, progressDialog: ProgressDialog?)

}
