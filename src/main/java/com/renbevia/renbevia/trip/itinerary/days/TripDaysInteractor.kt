package com.renbevia.renbevia.trip.itinerary.days

import android.app.ProgressDialog
import com.renbevia.renbevia.core.uibases.BaseTripInteractor

interface TripDaysInteractor : BaseTripInteractor {

    /**
     * Returns true when the login screen was started, by this call or an earlier one, and the host
     * activity finished. False means nothing was started.
     */
    fun startDisabledActivityForMode(
        mode: Int,
        agentName: String?,
        agentEmail: String?,
        agentPhone: String?,
        hostId: Long?,
        tripName: String?
    ): Boolean

    /**
     * The dialog passed in is the one shown while the PDF is generated. This callback must dismiss
     * it.
     */
    fun pdfLinkGenerated(
        url: String,
        dialog: ProgressDialog
    )

    fun copyToClipboard(text: String)

    fun endRefresh()

    fun updateTripDisplay(
        tripDisplay: TripDisplay
    )

    fun updateAgentDisplay(
        agentDisplay: AgentDisplay?
    )

    fun updateTripDescriptionDisplay(
        tripDescriptionDisplay: TripDescriptionDisplay?
    )

    fun updateDaysDisplay(
        days: List<DayDisplay>
    )

}
