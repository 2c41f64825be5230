package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.TripUser

import retrofit2.b.a_2
import retrofit2.b.b_2
import retrofit2.b.f
import retrofit2.b.i
import retrofit2.b.o
import retrofit2.b.s

import rx.c_2

interface CommentRoutes {

    @f(a = "/mobile-api/v1/comments")
    fun getComments(@i(a = "X-TRIP-TOKEN") tripId: Long): c_2<List<Comment>>

    /**
     * The body goes inside CreateCommentParamsHolder rather than as bare params.
     */
    @o(a = "mobile-api/v1/comments")
    fun createComment(
        @i(a = "X-TRIP-TOKEN") tripId: Long,
        @a_2 commentHolder: CreateCommentParamsHolder
    ): c_2<Comment>

    /**
     * Returns the TripUser the server updated after marking commentId as seen.
     */
    @o(a = "mobile-api/v1/comments/{commentId}/seen")
    fun updateLastSeenComment(
        @i(a = "X-TRIP-TOKEN") tripId: Long,
        @s(a = "commentId") commentId: Long
    ): c_2<TripUser>

    /**
     * The reply carries the deleted Comment.
     */
    @b_2(a = "mobile-api/v1/comments/{commentId}")
    fun deleteComment(
        @i(a = "X-TRIP-TOKEN") tripId: Long,
        @s(a = "commentId") commentId: Long
    ): c_2<Comment>

}
