/*
 * Flattens a TripReport into display values for one viewing user, with each default read from the
 * report. Nullable flags become false, and the id is forced non-null, so a report without an id
 * throws. Two values depend on the viewer's id.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.imageUrlOrDefault
import com.renbevia.repositoriesimpl.models.toList

/**
 * canEditTrip is true when the viewer is the host, a collaborator or a travel advisor, or has a
 * current trip-user id. For example, hostId 5 with userId 5 gives true. otherUserIds drops the
 * viewer's id from userIds and is empty when userIds is null. Callers may override any default.
 */
class TripReportDisplay(tripReport: TripReport,
                        userId: Long,
                        val id: Long = tripReport.id!!,
                        val name: String? = tripReport.name,
                        val lastActivity: java.util.Date? = tripReport.lastEventAt,
                        val imageUrl: String = tripReport.imageUrlOrDefault,
                        val dateEnd: java.util.Date? = tripReport.dateEnd,
                        val dateStart: java.util.Date? = tripReport.dateStart,
                        val isCanceled: Boolean = tripReport.isCanceled ?: false,
                        val isArchived: Boolean = tripReport.isArchived ?: false,
                        val lastActivityFeedEventId: Long? = tripReport.lastActivityFeedEventId,
                        val hasUnseenEvents: Boolean = tripReport.hasUnseenEvents,
                        val currentTripUserId: Long? = tripReport.currentTripUserId,
                        val hostId: Long? = tripReport.hostId,
                        val hasAgentWithMobileApps: Boolean = tripReport.hasAgentWithMobileApps,
                        val canEditTrip: Boolean =
                        tripReport.hostId == userId || tripReport.currentTripUserIsCollaborator
                            || tripReport.currentTripUserIsTravelAdvisor
                            || tripReport.currentTripUserId != null,
                        val otherUserIds: List<Long> = tripReport.userIds?.let { userIds ->
                          userIds.toList().filter { it != userId }
                        } ?: emptyList())
