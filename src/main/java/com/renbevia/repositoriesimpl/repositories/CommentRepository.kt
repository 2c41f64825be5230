/*
 * Declares trip comment operations over Observables: a comment-list stream, an unread-count
 * stream, creation, deletion, refresh and read-state updates, each mutation emitting only Unit.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.apiparams.CreateCommentParams
import rx.Observable

interface CommentRepository {

	fun monitorCommentsAsync(tripId: Long, itemId: Long?): Observable<List<Comment>>

	/**
	 * Emits the number of unread comments newer than commentId.
	 */
	fun monitorUnreadComments(tripId: Long, commentId: Long, itemId: Long?): Observable<Int>

	/**
	 * The trip id is passed separately because params carries parentItemId and parentItemType but
	 * no trip id.
	 */
	fun createCommentAsync(tripId: Long, params: CreateCommentParams): Observable<Unit>

	fun deleteComment(tripId: Long, commentId: Long): Observable<Unit>

	fun refreshComments(tripId: Long): Observable<Unit>

	fun setLastSeenComment(tripId: Long, commentId: Long): Observable<Unit>

	fun markAllCommentsRead(tripId: Long): Observable<Unit>
}
