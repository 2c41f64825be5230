/*
 * Loads data for the personal trips screen and reports it to a TripsInteractor that may be null,
 * hence the safe calls. Once the view is created it follows the current user, skipping null
 * emissions and debouncing by 200 ms so a burst of updates delivers only the last image URL.
 * reportClicked marks the chosen trip as current and then opens its trip days, and loadUser
 * fetches another user for the interactor; every subscription goes through subscribeOnLifecycle.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.uibases.BaseUserPresenter
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.takeIfNotNull
import rx.Observable
import java.util.concurrent.TimeUnit

class PersonalTripsPresenter(
        interactor: TripsInteractor
)
: BaseUserPresenter<TripsInteractor>(interactor) {

    private val tripService = ServiceLocator.tripService
    private val userService = ServiceLocator.userService

    override fun onViewCreated() {
        subscribeOnLifecycle(
            userService.monitorUserAsync(userId)
                    .filterOutNulls()
                    .debounce(200, TimeUnit.MILLISECONDS),
            onNext = { interactor?.loadedCurrentUserImageUrl(it.imageUrl) } )
    }

    /**
     * Has no cleanup of its own.
     */
    override fun onViewDestroyed() = Unit

    internal fun reportClicked(tripId: Long, userId: Long, tripUserId: Long?) {
        // The trip is made current first, and only once that emits is the trip user id resolved.
        // For example, a known tripUserId of 7 passes straight through, while null triggers a
        // lookup by tripId and userId.
        val result = tripService.setCurrentTripId(userId, tripId).observeOnMainThread()
            .flatMap {
                if (tripUserId != null) {
                    Observable.just(tripUserId)
                } else {
                    tripService.getTripUserIdAsync(tripId, userId)
                }
            }

        subscribeOnLifecycle(result,
            onNext = { interactor?.startTripDaysActivity(userId, tripId, it) }
        )
    }

    internal fun loadUser(userId: Long) {

        // The interactor receives the value that takeIfNotNull selects from data, not the whole
        // result.
        val result = userService.getUserAsync(userId, FetchType.FIRST_SOURCE)
                .takeIfNotNull { it.data }
        subscribeOnLifecycle(result,
            onNext = { interactor?.loadedOtherUser(it) }
        )
    }

}
