/*
 * Hosts the trip idea screen and acts as its callbacks: it reads the idea id from the launching
 * intent, supplies the unread comment count stream for that trip, user and idea, and opens the
 * discussion screen with the same id.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.os.Bundle
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
import org.jetbrains.anko.startActivity

class TripIdeaActivity : TripAuthenticatedActivity(
        layout = R.layout.tripidea_activity
), TripIdeaActivityCallbacks {

    override val translucentStatusBar = true

    override val showChat = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override val tripIdeaId: Long
        get() {
            // The id is read again on each access; -1 is the default, so a missing extra or a null
            // intent throws.
            val result = intent?.getLongExtra("tripIdeaId", -1)
            if (result == null || result == -1L) {
                throw IllegalArgumentException("TripIdeaActivity requires a tripIdeaId extra of type Long")
            }
            return result
        }

    override fun getUnreadCommentsObservable() = ServiceLocator.commentService
            .monitorNumberOfUnreadComments(tripId, tripUserId, tripIdeaId)

    override fun launchDiscussion() {
        startActivity<DiscussionActivity>("tripIdeaId" to tripIdeaId)
    }
}
