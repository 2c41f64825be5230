/*
 * Retrofit calls for a trip's notification feed, each sending the trip id as the X-TRIP-TOKEN
 * header. get pages with skip and take, getNew fixes isNew=true in the path, and markRead PUTs the
 * seen state.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent


import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Query

import rx.Observable

interface ActivityFeedRoutes {
    @GET("mobile-api/v1/notifications")
    fun get(
        @Header("X-TRIP-TOKEN") tripId: Long,
        @Query("skip") skip: Int,
        @Query("take") take: Int
    ): Observable<List<ActivityFeedEvent>>

    @GET("mobile-api/v1/notifications?isNew=true")
    fun getNew(@Header("X-TRIP-TOKEN") tripId: Long): Observable<List<ActivityFeedEvent>>

    @PUT("mobile-api/v1/notifications/seen")
    fun markRead(@Header("X-TRIP-TOKEN") tripId: Long): Observable<Unit>
}
