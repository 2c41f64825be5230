/*
 * Runs sign-in by Facebook id or by email and password. Each handler checks its input, calls the
 * authentication service and passes the emitted user and trip list to finishLogin, which picks the
 * next screen. Errors are split so that a UserVerificationException reports a not-pro failure, and
 * any other error reports the failure for that login method. The same progress dialog is handed to
 * every interactor callback. Interactor calls use safe calls, so they do nothing while no
 * interactor is attached.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog

import com.renbevia.repositoriesimpl.RenbeviaNetworkException
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.AuthenticationService
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.servicesimpl.services.implementations.UserVerificationException
import com.renbevia.renbevia.core.uibases.BasePresenter
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isPro
import com.renbevia.travefycommon.extensions.observeOnMainThread

class SignInPresenter(interactor: SignInInteractor) : BasePresenter<SignInInteractor>(interactor) {
    private val authService: AuthenticationService
    private val tripService: TripService

    /**
     * Both services are read from ServiceLocator once, when the presenter is built.
     */
    init {
        authService = ServiceLocator.authenticationService
        tripService = ServiceLocator.tripService
    }

    /**
     * Nothing is set up or released here; all work starts from the login handlers.
     */
    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {

    }

    internal fun onFacebookLogin(facebookId: String?, progressDialog: ProgressDialog) {
        // A null id fails at once, with no network call.
        if (facebookId == null) {
            interactor?.run { facebookLoginFailure(progressDialog) }
        } else {
            authService.loginFacebook(facebookId)
                    .subscribeOnLifecycle({
                                              finishLogin(it.first, it.second)
                                          }, {
                                              // UserVerificationException is checked first so that
                                              // a not-pro account is reported apart from other
                                              // login errors.
                                              when (it) {
                                                  is UserVerificationException ->
                                                      interactor?.run {
                                                          notProUserFailure(progressDialog)
                                                      }
                                                  else                         ->
                                                      interactor?.run {
                                                          facebookLoginFailure(progressDialog)
                                                      }
                                              }
                                          }, {
                                              // This third callback reports success to the view;
                                              // choosing the next screen happens in finishLogin.
                                              interactor?.run {
                                                  facebookLoginSuccess(progressDialog)
                                              }
                                          })
        }
    }

    internal fun onClickedLogin(email: String?, password: String?,
                                progressDialog: ProgressDialog) {
        // Both values only have to be non-null here, so an empty string still reaches the service.
        if (email != null && password != null) {

            authService.login(email, password)
                    .subscribeOnLifecycle({
                                              finishLogin(it.first, it.second)
                                          }, {
                                              when (it) {
                                                  is UserVerificationException ->
                                                      interactor?.run {
                                                          notProUserFailure(progressDialog)
                                                      }
                                                  else                         ->
                                                      interactor?.run {
                                                          usernameLoginFailure(progressDialog)
                                                      }
                                              }
                                          }, {
                                              interactor?.run {
                                                  usernameLoginSuccess(progressDialog)
                                              }
                                          }, {
                                              // Returns false only for a RenbeviaNetworkException
                                              // with status 400 or 404; every other error gives
                                              // true.
                                              it !is RenbeviaNetworkException ||
                                                      (it.statusCode != 400 &&
                                                      it.statusCode != 404)
                                          })
        } else {
            // Missing input is reported through the same failure callback as a login the service
            // rejects.
            interactor?.run { usernameLoginFailure(progressDialog) }
        }
    }

    /**
     * Opens the user's default trip if there is one, otherwise the list of trips
     *
     * @param user  User that is being logged in
     * @param trips The list of trips that the user has
     */
    internal fun finishLogin(user: User, trips: List<TripReport>) {
        // The pro flavor always opens the trips list, whatever default trip exists.
        when {
            // user.id!! throws if the user has no id, and the same holds in the other branches.
            appFlavor.isPro() -> interactor?.run { startTripsActivity(user.id!!) }
            else              -> {
                // A null default trip and a default trip without an id both lead to the trips
                // list.
                val tripId = tripService.getDefaultTrip(user, trips)?.id

                when (tripId) {
                    null -> interactor?.run { startTripsActivity(user.id!!) }
                    else -> {
                        val userId = user.id!!

                        // The current trip id is saved first, then the result moves to the main
                        // thread, and then the user id for that trip is fetched. That id becomes
                        // the third argument to startTripDaysActivity, so the trip-days screen
                        // opens only after both calls succeed.
                        tripService.setCurrentTripId(userId, tripId)
                                .observeOnMainThread()
                                .flatMap { tripService.getTripUserIdAsync(tripId, userId) }
                                .subscribeOnLifecycle({
                                                          interactor?.run {
                                                              startTripDaysActivity(userId, tripId,
                                                                                    it)
                                                          }
                                                      })
                    }
                }
            }
        }
    }
}
