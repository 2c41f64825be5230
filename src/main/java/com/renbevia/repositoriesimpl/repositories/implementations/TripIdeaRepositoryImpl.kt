/*
 * Syncs trip ideas and their idea details from the trip-idea HTTP routes into Realm, and exposes
 * stored records as observables. Each refresh method fetches over the network, then inside a map
 * step opens the default Realm, runs one transaction that merges network data into existing rows
 * or newly created linked rows, and closes that instance. Refreshes must run off the main thread
 * and are checked by failOnMainThread before any write. The monitor and fetch methods read from
 * MainRealm.mainRealm and are checked by failOnBackgroundThread, so they must be called on the
 * main thread.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.monitorSingleAsync
import com.renbevia.repositoriesimpl.models.IdeaDetail
import com.renbevia.repositoriesimpl.models.IdeaDetailReviewCollection
import com.renbevia.repositoriesimpl.models.TripEventTripIdea
import com.renbevia.repositoriesimpl.models.TripIdea
import com.renbevia.repositoriesimpl.models.delete
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.repositories.TripIdeaRepository
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap
import io.realm.Realm
import rx.Observable

/**
 * findById and where come from BaseRepositoryImpl, which is given TripIdea::class here.
 */
class TripIdeaRepositoryImpl(httpClient: RestHttpClient) : BaseRepositoryImpl<TripIdea>(TripIdea::class, httpClient), TripIdeaRepository {
    /**
     * Emits Unit once the fetched idea has been merged. Any TripEventTripIdea already pointing at
     * this id is linked back to the stored idea.
     */
    override fun refreshTripIdea(tripId: Long, tripIdeaId: Long): Observable<Unit> {
        return httpClient.tripIdeaRoutes.getTripIdea(tripId, tripIdeaId)
                .map { networkIdea ->
                    failOnMainThread("All writes must be done on a background thread")
                    val realm = Realm.getDefaultInstance()

                    try {
                        realm.executeTransaction {
                            // This is looked up before the merge, by the nested tripIdea.id field.
                            // Only the first matching event link is relinked.
                            val linkedTripEventIdea = realm.where(TripEventTripIdea::class.java)
                                    .equalTo("tripIdea.id", tripIdeaId)
                                    .findFirst()

                            val existingIdea = findById(realm, tripIdeaId)

                            if (existingIdea != null) {
                                existingIdea.mergeWithNetwork(networkIdea, realm)

                                // If tripEventTripIdeas is null, contains yields null rather than
                                // false, so the add is skipped but the back-reference is still
                                // set. The contains check keeps the same event from being listed
                                // twice.
                                linkedTripEventIdea?.run {
                                    tripIdea = existingIdea
                                    if (existingIdea.tripEventTripIdeas?.contains(this) == false) {
                                        existingIdea.tripEventTripIdeas?.add(this)
                                    }
                                }
                            } else {
                                // The row starts empty and takes its values from mergeWithNetwork
                                // on the next line.
                                val newIdea = realm.createObject(TripIdea::class.java)
                                newIdea.mergeWithNetwork(networkIdea, realm)

                                linkedTripEventIdea?.run {
                                    if (newIdea.tripEventTripIdeas?.contains(this) == false) {
                                        newIdea.tripEventTripIdeas?.add(this)
                                    }
                                    tripIdea = newIdea
                                }
                            }
                        }
                    } finally {
                        // Closing in finally releases the Realm instance even when the transaction
                        // throws. executeTransaction cancels the transaction before rethrowing, so
                        // nothing is half-written.
                        realm.close()
                    }
                }
    }

    /**
     * Emits the TripIdea with this id, or null, through monitorSingleAsync on the main realm.
     */
    override fun monitorTripIdeaAsync(id: Long): Observable<TripIdea?> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        return where(MainRealm.mainRealm).equalTo("id", id)
                .monitorSingleAsync()
    }

    override fun refreshIdeaDetail(tripId: Long, ideaDetailId: Long, tripIdeaId: Long): Observable<Unit> {
        return httpClient.tripIdeaRoutes.getIdeaDetail(tripId, ideaDetailId)
                .flatMap { idea ->
                    if (idea.reviewCollectionId != null) {
                        httpClient.tripIdeaRoutes.getIdeaReviews(tripId, ideaDetailId)
                                .map {
                                    idea to it
                                }
                    } else {
                        Observable.just(idea to null)
                    }
                }
                .map { (networkIdea, networkIdeaReviews) ->
                    failOnMainThread("All writes must be done on a background thread")
                    val realm = Realm.getDefaultInstance()

                    try {
                        realm.executeTransaction {
                            val existingIdeaDetail = realm.findById(IdeaDetail::class, ideaDetailId)

                            val ideaDetail = if (existingIdeaDetail != null) {
                                existingIdeaDetail.mergeWithNetwork(networkIdea, realm)
                                existingIdeaDetail
                            } else {
                                // A new detail can only be stored if its TripIdea already exists.
                                // Otherwise the exception aborts the transaction and reaches the
                                // subscriber as an error from map.
                                val linkedIdea = findById(realm, tripIdeaId).unwrap().unwrapped
                                        ?: throw IllegalStateException("Can't find trip idea to link idea details to")

                                // The link is set on both sides, IdeaDetail.tripIdea and
                                // TripIdea.ideaDetails.
                                realm.createObject(IdeaDetail::class.java).apply {
                                    mergeWithNetwork(networkIdea, realm)
                                    tripIdea = linkedIdea
                                    linkedIdea.ideaDetails = this
                                }
                            }

                            if (networkIdeaReviews != null) {
                                val reviewCollection = ideaDetail?.reviewCollection
                                if (reviewCollection != null) {
                                    reviewCollection.mergeWithNetwork(networkIdeaReviews, realm)
                                } else {
                                    // A new collection is linked both ways, just like a new
                                    // IdeaDetail.
                                    realm.createObject(IdeaDetailReviewCollection::class.java).apply {
                                        mergeWithNetwork(networkIdeaReviews, realm)
                                        this.ideaDetail = ideaDetail
                                        ideaDetail?.reviewCollection = this
                                    }
                                }
                            } else {
                                // The stored collection is deleted and the reference is then
                                // cleared.
                                ideaDetail?.reviewCollection?.delete()
                                ideaDetail?.reviewCollection = null
                            }
                        }
                    } finally {
                        realm.close()
                    }
                }
    }

    override fun monitorIdeaDetailAsync(id: Long): Observable<IdeaDetail?> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        // Queries IdeaDetail directly, since the inherited where is built for TripIdea.
        return MainRealm.mainRealm.where(IdeaDetail::class.java).equalTo("id", id)
                .monitorSingleAsync()
    }

    /**
     * Merges a whole trip's idea details in one transaction.
     */
    override fun refreshAllIdeaDetailsForTrip(tripId: Long): Observable<Unit> {
        return httpClient.tripIdeaRoutes.getAllDetailsForTrip(tripId)
                .map { networkIdeaDetails ->
                    if (networkIdeaDetails.isEmpty()) {
                        // An empty response still emits Unit but never opens Realm. It also keeps
                        // the OR queries below from being built with no condition, which would
                        // match every row.
                        return@map
                    }

                    failOnMainThread("All writes must be done on a background thread")
                    val realm = Realm.getDefaultInstance()

                    try {
                        realm.executeTransaction {
                            // Every network detail must carry an id, or the !! throws and the
                            // observable errors.
                            val ideaDetailIds = networkIdeaDetails.map {
                                it.id!!
                            }

                            // The ids are chained into one OR query. For ids [5, 7], this gives
                            // ideaDetailId == 5 OR ideaDetailId == 7. The result is keyed by
                            // ideaDetailId, and if two ideas share one, the later one wins.
                            val tripIdeas = realm.where(TripIdea::class.java)
                                    .also {
                                        ideaDetailIds.forEachIndexed { index, ideaDetailId ->
                                            if (index == 0) {
                                                it.equalTo("ideaDetailId", ideaDetailId)
                                            } else {
                                                it.or().equalTo("ideaDetailId", ideaDetailId)
                                            }
                                        }
                                    }
                                    .findAll()
                                    .associateBy { it.ideaDetailId!! }

                            // Fetches existing details with the same OR pattern, keyed by their
                            // own id.
                            val ideaDetails = realm.where(IdeaDetail::class.java)
                                    .also {
                                        ideaDetailIds.forEachIndexed { index, ideaDetailId ->
                                            if (index == 0) {
                                                it.equalTo("id", ideaDetailId)
                                            } else {
                                                it.or().equalTo("id", ideaDetailId)
                                            }
                                        }
                                    }
                                    .findAll()
                                    .associateBy { it.id!! }

                            networkIdeaDetails
                                    .forEach { networkIdeaDetail ->
                                        val ideaDetail = ideaDetails[networkIdeaDetail.id!!] ?: run {
                                            val linkedTripIdea = tripIdeas[networkIdeaDetail.id!!] ?: return@forEach
                                            realm.createObject(IdeaDetail::class.java).apply {
                                                tripIdea = linkedTripIdea
                                                linkedTripIdea.ideaDetails = this
                                            }
                                        }

                                        // The merge runs for both found and newly created details.
                                        ideaDetail.mergeWithNetwork(networkIdeaDetail, realm)
                                    }
                        }
                    } finally {
                        realm.close()
                    }
                }
    }

    override fun fetchAllTripIdeas(tripId: Long): Observable<List<TripIdea>> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        // Emits the ideas for this trip once, as a list of main-realm objects. Unlike the monitor
        // methods, it does not emit again when the data changes.
        return Observable.just(where(MainRealm.mainRealm)
                .equalTo("tripId", tripId)
                .findAll()
                .toList())
    }
}
