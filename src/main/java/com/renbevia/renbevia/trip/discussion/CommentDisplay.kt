/*
 * Holds the display state of one discussion comment, filling most fields from Comment through
 * default constructor arguments and deriving seen status and mentions.
 */
package com.renbevia.renbevia.trip.discussion

import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.TripUser

import java.util.Date

class CommentDisplay(comment: Comment,
                     otherTripUsers: List<TripUser>,
                     val showTimestamp : Boolean,
                     val showName : Boolean,
                     val isLastMessageFromMe : Boolean,
                     val id: Long = comment.id!!,
                     val createdByTripUserId: Long? = comment.createdByTripUserId,
                     val text: String? = comment.text,
                     val createdOn: Date? = comment.createdOn,
                     val shouldDisplayCommentLink: Boolean,
                     val parentType: String?,
                     val parentId: Long?,
                     val isSeen : Boolean = otherTripUsers.any { (it.lastSeenCommentId ?: 0L) >= id },
                     val mentions : List<MentionDisplay> = comment.mentions?.map {
                         MentionDisplay(it)
                     } ?: emptyList())
