/*
 * Reply of the aggregate startup call. Every field is nullable, since the request's include flags
 * can leave out any section.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent
import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.User

data class AppStartupResponse(
    val comments: List<Comment>?,
    val activityFeedEvents: List<ActivityFeedEvent>?,
    val tripDays: List<TripDay>?,
    val tripData: TripResponse?,
    val tripReport: TripReport?,
    val user: User?
)
