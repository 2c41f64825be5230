/*
 * Turns trip-list actions into service calls and passes the results back to the interactor. Each
 * call goes through subscribeOnLifecycle with a result handler. Handlers reach the view only
 * through the nullable interactor, so they do nothing once it is null. Both services are taken
 * from ServiceLocator when the presenter is constructed.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.renbevia.core.openWebPage
import com.renbevia.renbevia.core.uibases.BaseUserPresenter
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.takeIfNotNull

import rx.Observable

class ProTripsPresenter(interactor: ProTripsInteractor) :
  BaseUserPresenter<ProTripsInteractor>(interactor) {
  private val tripService: TripService
  private val userService: UserService

  init {
    tripService = ServiceLocator.tripService
    userService = ServiceLocator.userService
  }

  override fun onViewCreated() {

  }

  override fun onViewDestroyed() {

  }

  fun viewOnWeb(tripId: Long) {
    subscribeOnLifecycle(tripService.getShareableLink(tripId), { it: String -> openWebPage(it) })
  }

  internal fun reportClicked(tripId: Long, userId: Long, tripUserId: Long?) {
    // The current trip is set first. For each value that emits, concatMap then resolves the
    // trip-user id, using the caller's id when one is given and fetching it otherwise. For
    // example, tripUserId 7 skips the fetch and starts the activity with 7.
    subscribeOnLifecycle(tripService.setCurrentTripId(userId, tripId)
        .observeOnMainThread()
        .concatMap({ _ ->
          if (tripUserId != null) {
            Observable.just(tripUserId)
          } else {
            tripService.getTripUserIdAsync(tripId, userId)
          }
        }),
        { userTripId: Long ->
          interactor?.startTripDaysActivity(userId, tripId, userTripId) })
  }

  internal fun loadUser(userId: Long) {
    // The user's data goes through takeIfNotNull before the handler runs. The handler's id!!
    // throws if a user arrives without an id.
    subscribeOnLifecycle(
        userService.getUserAsync(userId, FetchType.FIRST_SOURCE)
            .takeIfNotNull { it.data },
        { it: User -> interactor?.loadedOtherUser(it.id!!, it.fullName) })
  }
}
