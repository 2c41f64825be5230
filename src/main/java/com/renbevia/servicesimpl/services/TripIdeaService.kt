/*
 * Declares monitoring a trip idea or an idea detail by id, each possibly emitting null, plus
 * Unit-emitting refreshes.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.IdeaDetail
import com.renbevia.repositoriesimpl.models.TripIdea
import rx.Observable

interface TripIdeaService {
    fun monitorTripIdeaAsync(ideaId: Long): Observable<TripIdea?>
    fun monitorIdeaDetailAsync(ideaDetailId: Long): Observable<IdeaDetail?>

    fun refreshTripIdea(tripId: Long, ideaId: Long): Observable<Unit>
    /**
     * Unlike refreshTripIdea, refreshing the detail needs the idea detail id as well.
     */
    fun refreshIdeaDetail(tripId: Long, ideaDetailId: Long, ideaId: Long): Observable<Unit>

    /**
     * Fetches reviews for a whole trip rather than one idea, and emits only Unit.
     */
    fun fetchAllReviews(tripId: Long): Observable<Unit>

}
