package com.renbevia.repositoriesimpl.routes

import retrofit2.b.f
import retrofit2.b.i
import retrofit2.b.t

import rx.c_2

internal interface AggregateRoutes {

    /**
     * Six independent include flags, each a query parameter, select which AppStartupResponse
     * sections are requested.
     */
    @f(a = "mobile-api/v2/aggregate/startup")
    fun appStartupData(
        @i(a = "X-TRIP-TOKEN") tripId: Long,
        @t(a = "includeComments") includeComments: Boolean,
        @t(a = "includeActivityFeedEvents") includeActivityFeedEvents: Boolean,
        @t(a = "includeTripDays") includeTripDays: Boolean,
        @t(a = "includeTripData") includeTripData: Boolean,
        @t(a = "includeTripReport") includeTripReport: Boolean,
        @t(a = "includeUser") includeUser: Boolean
    ): c_2<AppStartupResponse>

}
