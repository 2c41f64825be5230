/*
 * Base for trip-level fragments: it requires the host activity to be a TripAuthenticatedActivity,
 * and reads tripId and tripUserId from it on each access.
 */
package com.renbevia.renbevia.core.uibases

import android.content.Context
import android.content.Intent

abstract class BaseTripFragment<P : IBaseTripPresenter>(layoutId: Int) : BaseUserFragment<P>(layoutId) {
    val tripId: Long get() = (activity as TripAuthenticatedActivity).tripId
    val tripUserId: Long get() = (activity as TripAuthenticatedActivity).tripUserId

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context !is TripAuthenticatedActivity) {
            throw IllegalStateException("Activity of any BaseTripFragment must be a TripAuthenticatedActivity")
        }
    }

    /**
     * Adds both trip ids to every launched intent, then the superclass adds userId as well.
     */
    override fun startActivity(intent: Intent?) {
        intent?.putExtra("tripId", tripId)
        intent?.putExtra("tripUserId", tripUserId)
        super.startActivity(intent)
    }
}
