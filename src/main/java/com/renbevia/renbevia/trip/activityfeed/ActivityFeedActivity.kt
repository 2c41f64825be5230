/*
 * A trip-authenticated screen that shows the activity feed layout.
 */
package com.renbevia.renbevia.trip.activityfeed

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity

class ActivityFeedActivity : TripAuthenticatedActivity(R.layout.activityfeed_activity)
