package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.servicesimpl.QueryDiff
import rx.Observable

interface CommentService {

    /**
     * lastSeenId may be null, so implementations must handle having no last-seen comment.
     */
    fun monitorCommentsAsync(tripId: Long, lastSeenId: Long?): Observable<QueryDiff<Comment>>
    /**
     * minId defaults to null; overrides cannot change that default.
     */
    fun monitorNumberOfUnreadComments(tripId: Long, userId: Long, minId: Long? = null): Observable<Int>

    fun createCommentAsync(tripId: Long, userId: Long, title: String, description: String, ideaId: Long): Observable<Unit>
    fun deleteComment(tripId: Long, commentId: Long): Observable<Unit>
    fun refreshComments(tripId: Long): Observable<Unit>
    fun markAllCommentsRead(tripId: Long): Observable<Unit>
    fun setLastSeenComment(tripId: Long, commentId: Long): Observable<Unit>

}
