/*
 * Retrofit routes for trip reports, single trips, app invites and PDF export. Every route except
 * the report list sends a trip token in the X-TRIP-TOKEN header.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.TripReport
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface TripRoutes {

    /**
     * Paged list with no trip header. skip is the number of reports to pass over, and the result
     * carries the reports plus meta.total.
     */
    @GET("/mobile-api/v1/tripReports")
    fun getTripReports(
        @Query("skip") skip: Int, @Query("includeTeams") includeTeams: Boolean,
        @Query("isArchived") isArchived: Boolean
    ): Observable<TripReportsResponse>

    /**
     * Reads one report. The trip id goes in both the header token and the path.
     */
    @GET("/mobile-api/v1/tripReports/{tripId}")
    fun getTripReport(
        @Header("X-TRIP-TOKEN") tripToken: Long,
        @Path("tripId") tripId: Long
    ): Observable<TripReport>

    /**
     * Posts InviteParams as the request body and returns the updated trip users and users.
     */
    @POST("/mobile-api/v1/trips/inviteToApp")
    fun inviteToApp(
        @Header("X-TRIP-TOKEN") tripToken: Long,
        @Body inviteParams: InviteParams
    ): Observable<InviteResponse>

    @GET("/mobile-api/v1/trips/{tripId}")
    fun getTrip(
        @Header("X-TRIP-TOKEN") token: Long,
        @Path("tripId") tripId: Long
    ): Observable<TripResponse>

    /**
     * POST with no body. The trip is taken only from the header.
     */
    @POST("/mobile-api/v1/trips/exportToPdf")
    fun exportToPdf(@Header("X-TRIP-TOKEN") token: Long): Observable<ExportToPdfResponse>


}
