/*
 * Turns a watched trip idea and its linked idea detail into view data for each section of the
 * interactor. Setting tripIdea pushes header and map data and may start watching a new detail.
 * Setting ideaDetail pushes photos and reviews. Both setters then push button and attribute data
 * unless either side is invalid. onViewCreated starts the idea stream, and the detail subscription
 * is kept in a field so it can be replaced or cancelled.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.repositoriesimpl.models.IdeaDetail
import com.renbevia.repositoriesimpl.models.TripIdea
import com.renbevia.repositoriesimpl.models.toList
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.TripIdeaService
import com.renbevia.renbevia.core.uibases.BaseTripPresenter
import com.renbevia.travefycommon.unwrap
import com.renbevia.travefycommon.unwraps
import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.Subscription
import java.util.concurrent.TimeUnit

internal class TripIdeaPresenter(interactor: TripIdeaInteractor) : BaseTripPresenter<TripIdeaInteractor>(interactor) {

    private val tripIdeaService = ServiceLocator.tripIdeaService

    private var tripIdea: TripIdea? = null
        set(value) {
            field = value
            // Runs before the pushes so a changed detail id starts its fetch at once; until the
            // debounced detail arrives, ideaDetail still holds the old detail.
            checkForIdeaDetail()

            updateHeaderInfo(value)
            updateMapsInfo(value)
            updatesForBoth()
        }

    private var ideaDetail: IdeaDetail? = null
        set(value) {
            field = value
            updatePhotoInfo(value)
            updateReviews(value)
            updatesForBoth()
        }

    private var ideaDetailId: Long? = null
    private var ideaDetailSubscription: Subscription? = null

    override fun onViewCreated() {
        // interactor!! requires the view to be attached here; debounce passes an emission only
        // after 200 ms with no newer one, so bursts collapse to the last value.
        tripIdeaService.monitorTripIdeaAsync(interactor!!.getTripIdeaId())
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribeOnLifecycle({
                    tripIdea = it
                })

    }

    override fun onViewDestroyed() {
        // Only the detail subscription is stored in a field, because fetchIdeaDetail replaces it.
        ideaDetailSubscription?.unsubscribe()
    }

    internal fun refresh() {
        unwrap(interactor?.getTripIdeaId()).unwrapped?.let {
            // Error and completion both call endRefreshing, so the view stops refreshing whether
            // or not the refresh succeeds.
            tripIdeaService.refreshTripIdea(tripId, it).subscribeOnLifecycle(
                    onError = {
                        interactor?.endRefreshing()
                    },
                    onCompleted = {
                        interactor?.endRefreshing()
                    })
        }
    }

    private fun updatesForBoth() {
        // A null side counts as passing because null != false; e.g. a valid idea with no detail
        // yet still pushes buttons and attributes.
        if (tripIdea?.isValid() != false && ideaDetail?.isValid() != false) {
            updateButtonInfo(tripIdea)
            updateAttributes(tripIdea, ideaDetail)

        }
    }

    private fun checkForIdeaDetail() {
        // Fetches only when the idea's detail id differs from both the loaded detail and the last
        // requested id. E.g. the idea emits detail 7 twice before it loads: the first sets
        // ideaDetailId to 7 and fetches, and the second is skipped.
        if (ideaDetail?.id != tripIdea?.ideaDetailId && ideaDetailId != tripIdea?.ideaDetailId) {
            ideaDetailId = tripIdea?.ideaDetailId
            unwrap(tripIdea?.ideaDetailId).unwrapped?.let { fetchIdeaDetail(it) }
        }
    }

    private fun fetchIdeaDetail(ideaDetailId: Long) {
        // Cancels the previous detail stream so a stale detail cannot overwrite the new one.
        ideaDetailSubscription?.unsubscribe()
        ideaDetailSubscription = tripIdeaService.monitorIdeaDetailAsync(ideaDetailId)
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribeOnLifecycle(onNext = {
                    ideaDetail = it
                })

        // The refresh result is not observed here.
        tripIdeaService.refreshIdeaDetail(tripId, ideaDetailId, interactor!!.getTripIdeaId()).safeSubscribe()
    }

    private fun updatePhotoInfo(ideaDetail: IdeaDetail?) {
        if (ideaDetail == null) {
            interactor?.updatePhotoInfo(null)
        } else {
            // Photos without a URL are dropped; an empty list still yields a PhotoInfo, and only a
            // missing photo list sends null.
            val photos = ideaDetail.photoInfo?.photos?.filter { it.getPhotoUrl() != null }
                    ?.map { Photo(it) }
            if (photos != null)
                interactor?.updatePhotoInfo(PhotoInfo(photos))
            else
                interactor?.updatePhotoInfo(null)
        }
    }

    private fun updateHeaderInfo(tripIdea: TripIdea?) {
        if (tripIdea != null)
            interactor?.updateHeaderInfo(HeaderInfo(tripIdea))
        else
            interactor?.updateHeaderInfo(null)
    }

    private fun updateButtonInfo(tripIdea: TripIdea?) {
        interactor?.updateButtonInfo(ButtonInfo(tripIdea))
    }

    private fun updateMapsInfo(tripIdea: TripIdea?) {
        // Map data needs latitude, longitude and name; if any is missing, the lambda after ?: is
        // called and sends null.
        unwraps(tripIdea?.latitude, tripIdea?.longitude).unwrapped?.let {
            val latitude = it[0]
            val longitude = it[1]
            unwrap(tripIdea?.name).unwrapped?.let {
                interactor?.updateMapsInfo(MapsInfo(latitude, longitude, it))
            } ?: {
                interactor?.updateMapsInfo(null)
            }()
        } ?: {
            interactor?.updateMapsInfo(null)
        }()
    }

    private fun updateReviews(ideaDetail: IdeaDetail?) {
        // Reviews are sent only when the review list exists; the summary fields come from the same
        // collection, with the source falling back to 0.
        unwrap(ideaDetail?.reviewCollection?.reviews).unwrapped?.let { reviews ->
            val internalReviews = reviews.map { review ->
                Review(review.text, review.publishedDate, review.rating, review.title, review.ratingImageUrl,
                        review.username, review.url)
            }
            val review = ideaDetail?.reviewCollection
            interactor?.updateReviewInfo(ReviewInfo(review?.webUrl, review?.ratingImageUrl, review?.numberOfReviews,
                    internalReviews, review?.reviewsSource ?: 0))
        } ?: {
            interactor?.updateReviewInfo(null)
        }()
    }

    private fun updateAttributes(tripIdea: TripIdea?, ideaDetail: IdeaDetail?) {
        // Only the first rating is shown.
        val rating = ideaDetail?.ratings?.firstOrNull()
        val hrsList = ideaDetail?.hours?.map { hours ->
            Hours(hours.days, hours.renderedTime?.toList())
        }

        interactor?.updateAttributeInfo(
                AttributeInfo(tripIdea?.address, tripIdea?.description, ideaDetail?.categoryDisplay,
                        ideaDetail?.price?.tier, ideaDetail?.menu?.url,
                        rating?.let { Rating(rating.rating, rating.maxRating) }, hrsList)
        )
    }
}
