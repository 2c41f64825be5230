/*
 * Holds an event's id, text and date; the default id throws if the event's id is null.
 */
package com.renbevia.renbevia.trip.activityfeed

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent

import java.util.Date

class ActivityFeedEventDisplay(activityFeedEvent: ActivityFeedEvent, val id: Long = activityFeedEvent.id!!, val text: String? = activityFeedEvent.text, val createdDate: Date? = activityFeedEvent.createdDate)
