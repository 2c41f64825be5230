/*
 * Hosts the discussion layout and reads the trip idea id from the launch intent, where a missing
 * intent or -1 means none.
 */
package com.renbevia.renbevia.trip.discussion

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity

class DiscussionActivity : TripAuthenticatedActivity(R.layout.discussion_activity), DiscussionActivityCallbacks {
    override val tripIdeaId: Long?
        get() = intent?.getLongExtra("tripIdeaId", -1L)?.let { if (it == -1L) null else it }
}
