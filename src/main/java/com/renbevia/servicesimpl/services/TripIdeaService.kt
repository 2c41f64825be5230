package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.IdeaDetail
import com.renbevia.repositoriesimpl.models.TripIdea
import rx.Observable

interface TripIdeaService {
    fun monitorTripIdeaAsync(ideaId: Long): Observable<TripIdea?>
    fun monitorIdeaDetailAsync(ideaId: Long): Observable<IdeaDetail?>

    fun refreshTripIdea(tripId: Long, ideaId: Long): Observable<Unit>
    /**
     * Unlike refreshTripIdea, refreshing the detail needs a userId as well.
     */
    fun refreshIdeaDetail(tripId: Long, ideaId: Long,userId:Long): Observable<Unit>

    fun fetchAllReviews(tripId: Long): Observable<Unit>

}
