/*
 * Lists the updates a discussion presenter can push to its view: the idea name, comments with
 * optional difflib deltas over Long values, other users' info, create and delete results,
 * connectivity and who saw a comment.
 */
package com.renbevia.renbevia.trip.discussion

import com.renbevia.renbevia.core.uibases.BaseTripInteractor

import difflib.Delta

interface DiscussionInteractor : BaseTripInteractor, DiscussionActivityCallbacks {
    fun updateTripIdeaName(name: String)
    fun updateComments(deltas: List<Delta<Long>>?, comments: List<CommentDisplay>)
    fun loadedOtherUserInfo(userInfo: UserInfo, tripUserId: Long)
    fun commentCreated(succeeded: Boolean, comment: String)
    fun connectivityChanged(online: Boolean)
    fun commentDeleted(success: Boolean)
    fun commentSeenByNames(commentId: Long, names: String)
}
