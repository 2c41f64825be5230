/*
 * Retrofit routes that read idea details, their reviews and single trip ideas. Every call is
 * scoped to a trip by the X-TRIP-TOKEN header value.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.IdeaDetail
import com.renbevia.repositoriesimpl.models.IdeaDetailReviewCollection
import com.renbevia.repositoriesimpl.models.TripIdea
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

interface TripIdeaRoutes {

    /**
     * Returns every idea detail for the header's trip, with no path id.
     */
    @GET("/mobile-api/v1/ideaDetails")
    fun getAllDetailsForTrip(@Header("X-TRIP-TOKEN") token: Long): Observable<List<IdeaDetail>>

    /**
     * Fetches the review collection of one idea detail, named by its id in the path.
     */
    @GET("/mobile-api/v1/ideaDetails/reviews/{ideaDetailId}")
    fun getIdeaReviews(@Header("X-TRIP-TOKEN") token: Long, @Path("ideaDetailId") ideaDetailId: Long): Observable<IdeaDetailReviewCollection>

    /**
     * Same path base as the list route, narrowed to one idea detail by its path id.
     */
    @GET("/mobile-api/v1/ideaDetails/{ideaDetailId}")
    fun getIdeaDetail(@Header("X-TRIP-TOKEN") token: Long, @Path("ideaDetailId") ideaDetailId: Long): Observable<IdeaDetail>

    /**
     * Reads one trip idea by id. It uses the tripIdeas path, not ideaDetails.
     */
    @GET("/mobile-api/v1/tripIdeas/{tripIdeaId}")
    fun getTripIdea(@Header("X-TRIP-TOKEN") token: Long, @Path("tripIdeaId") tripIdeaId: Long): Observable<TripIdea>



}
