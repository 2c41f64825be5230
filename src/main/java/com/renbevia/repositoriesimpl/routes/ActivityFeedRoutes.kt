package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent

import kotlin.h_2

import retrofit2.b.f
import retrofit2.b.i
import retrofit2.b.p
import retrofit2.b.t

import rx.c_2

/**
 * Every call sends the trip id in the X-TRIP-TOKEN header, not the path.
 */
interface ActivityFeedRoutes {
    /**
     * skip=20, take=10 asks for up to ten events after the first twenty.
     */
    @f(a = "mobile-api/v1/notifications")
    fun get(
        @i(a = "X-TRIP-TOKEN") tripId: Long,
        @t(a = "skip") skip: Int,
        @t(a = "take") take: Int
    ): c_2<List<ActivityFeedEvent>>

    /**
     * isNew=true is fixed in the path, so only the trip header varies.
     */
    @f(a = "mobile-api/v1/notifications?isNew=true")
    fun getNew(@i(a = "X-TRIP-TOKEN") tripId: Long): c_2<List<ActivityFeedEvent>>

    @p(a = "mobile-api/v1/notifications/seen")
    fun markRead(@i(a = "X-TRIP-TOKEN") tripId: Long): c_2<h_2>
}
