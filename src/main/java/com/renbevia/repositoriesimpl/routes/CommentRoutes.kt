/*
 * Retrofit comment calls for one trip, each sending the trip id as X-TRIP-TOKEN. They list, create
 * with a wrapped body, mark a comment seen (returning the updated TripUser) and delete it
 * (returning the Comment). getComments has a leading slash, so Retrofit resolves it from the host
 * root, while the other paths resolve against the base URL.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.TripUser

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

import rx.Observable

interface CommentRoutes {

    @GET("/mobile-api/v1/comments")
    fun getComments(@Header("X-TRIP-TOKEN") tripId: Long): Observable<List<Comment>>

    @POST("mobile-api/v1/comments")
    fun createComment(
        @Header("X-TRIP-TOKEN") tripId: Long,
        @Body commentHolder: CreateCommentParamsHolder
    ): Observable<Comment>

    @POST("mobile-api/v1/comments/{commentId}/seen")
    fun updateLastSeenComment(
        @Header("X-TRIP-TOKEN") tripId: Long,
        @Path("commentId") commentId: Long
    ): Observable<TripUser>

    @DELETE("mobile-api/v1/comments/{commentId}")
    fun deleteComment(
        @Header("X-TRIP-TOKEN") tripId: Long,
        @Path("commentId") commentId: Long
    ): Observable<Comment>

}
