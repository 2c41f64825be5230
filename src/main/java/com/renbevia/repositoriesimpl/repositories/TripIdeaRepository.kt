/*
 * Declares idea and idea-detail access: fetchAllTripIdeas emits a list, refresh calls emit only
 * Unit, and monitor calls emit a nullable item keyed by its own id with no trip id.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.IdeaDetail
import com.renbevia.repositoriesimpl.models.TripIdea
import rx.Observable

interface TripIdeaRepository {

	fun fetchAllTripIdeas(tripId: Long): Observable<List<TripIdea>>

	fun refreshTripIdea(tripId: Long, ideaId: Long): Observable<Unit>

	fun monitorTripIdeaAsync(ideaId: Long): Observable<TripIdea?>

	fun refreshIdeaDetail(tripId: Long, detailId: Long, ideaId: Long): Observable<Unit>

	fun monitorIdeaDetailAsync(ideaDetailId: Long): Observable<IdeaDetail?>

	fun refreshAllIdeaDetailsForTrip(tripId: Long): Observable<Unit>
}
