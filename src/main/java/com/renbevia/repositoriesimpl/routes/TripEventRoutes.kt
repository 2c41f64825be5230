/*
 * Retrofit route that fetches one trip day's events as an array.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.TripEvent
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import rx.Observable

interface TripEventRoutes {

    /**
     * The trip comes from the X-TRIP-TOKEN header and the day from tripDayId. includeEventIdeas is
     * sent as a true or false query value.
     */
    @GET("/mobile-api/v1/tripEvents")
    fun getTripEvents(
        @Header("X-TRIP-TOKEN") token: Long
      , @Query("tripDayId") tripDayId: Long
      , @Query("includeEventIdeas") includeEventIdeas: Boolean
    ): Observable<Array<TripEvent>>

}
