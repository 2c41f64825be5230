/*
 * A single Retrofit call that loads startup data in one request. Each boolean becomes a query
 * parameter that chooses which section to include, and the combined reply arrives as
 * AppStartupResponse.
 */
package com.renbevia.repositoriesimpl.routes

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

import rx.Observable

internal interface AggregateRoutes {

    @GET("mobile-api/v2/aggregate/startup")
    fun appStartupData(
        @Header("X-TRIP-TOKEN") tripId: Long,
        @Query("includeComments") includeComments: Boolean,
        @Query("includeActivityFeedEvents") includeActivityFeedEvents: Boolean,
        @Query("includeTripDays") includeTripDays: Boolean,
        @Query("includeTripData") includeTripData: Boolean,
        @Query("includeTripReport") includeTripReport: Boolean,
        @Query("includeUser") includeUser: Boolean
    ): Observable<AppStartupResponse>

}
