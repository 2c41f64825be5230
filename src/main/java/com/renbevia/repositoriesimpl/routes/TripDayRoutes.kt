/*
 * Retrofit route that fetches the trip days for the trip named by the X-TRIP-TOKEN header.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.TripDay
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

interface TripDayRoutes {

    @GET("/mobile-api/v2/tripDays")
    fun getTripDays(@Header("X-TRIP-TOKEN") token: Long): Observable<List<TripDay>>

}
