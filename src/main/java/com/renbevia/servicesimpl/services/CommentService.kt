package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.servicesimpl.QueryDiff
import rx.Observable

interface CommentService {

    /**
     * tripIdeaId may be null, for the comments on the trip itself rather than on one idea.
     */
    fun monitorCommentsAsync(tripId: Long, tripIdeaId: Long?): Observable<QueryDiff<Comment>>
    /**
     * tripIdeaId defaults to null; overrides cannot change that default.
     */
    fun monitorNumberOfUnreadComments(tripId: Long, tripUserId: Long, tripIdeaId: Long? = null): Observable<Int>

    fun createCommentAsync(tripId: Long, userId: Long, text: String, parentType: String, parentId: Long): Observable<Unit>
    fun deleteComment(tripId: Long, commentId: Long): Observable<Unit>
    fun refreshComments(tripId: Long): Observable<Unit>
    fun markAllCommentsRead(tripId: Long): Observable<Unit>
    fun setLastSeenComment(tripId: Long, commentId: Long): Observable<Unit>

}
