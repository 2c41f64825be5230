/*
 * Logs a user in by email and password, Facebook token, invite code or the creep path, and pairs
 * the user with trip data before passing the result on. Most login chains get a User from
 * userRepository and check it with verifyUser. If that check throws, the session is logged out
 * again. They then load trip reports through tripReportRepository and register the user with
 * intercomService. The other methods report whether a password session exists, or run a password
 * login again for the current user.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.DirectAuthenticationStatus
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.AuthenticationService
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isPro
import com.renbevia.travefycommon.unwrap
import com.renbevia.travefycommon.extensions.asVoid
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.safeSubscribe

import rx.Observable

class AuthenticationServiceImpl : BaseServiceImpl(), AuthenticationService {

    private val tripService = ServiceLocator.tripService
    private val userService = ServiceLocator.userService
    private val intercomService = ServiceLocator.intercomService
    private val userRepository = RepositoryLocator.userRepository
    private val tripReportRepository = RepositoryLocator.tripReportRepository

    override fun login(email: String, password: String): Observable<Pair<User, List<TripReport>>> {
        return userRepository.login(email, password)
                .map { verifyUser(it) }
                .doOnError { e ->
                    if (e is UserVerificationException) {
                        // Only a failed verification logs out, and the error still reaches the
                        // subscriber. The logout runs on its own subscription, so its outcome does
                        // not change this chain.
                        userRepository.logout().safeSubscribe()
                    }
                }
                .flatMap { mapUserToTrips(it) }
                .doOnNext { finishLogin(it.first) }
    }

    override fun loginFacebook(facebookToken: String): Observable<Pair<User, List<TripReport>>> {
        return userRepository.loginFacebook(facebookToken)
                .map { verifyUser(it) }
                .doOnError { e ->
                    if (e is UserVerificationException) {
                        userRepository.logout().safeSubscribe()
                    }
                }
                .flatMap { mapUserToTrips(it) }
                .doOnNext { finishLogin(it.first) }
    }

    override fun loginInviteCode(inviteCode: String): Observable<Pair<User, TripReport>> {
        return userRepository.loginInviteCode(inviteCode)
                .map { Pair(verifyUser(it.first), it.second) }
                .doOnError { e ->
                    if (e is UserVerificationException) {
                        userRepository.logout().safeSubscribe()
                    }
                }
                // Hold the login result until the current trip has been set
                .delay { (user, tripId) ->
                    tripService.setCurrentTripId(user.id!!, tripId)
                }
                .observeOnMainThread()
                // Hold the login result until the trip report has been refreshed
                .delay { (user, tripId) ->
                    tripReportRepository.refreshTripReport(user.id!!, tripId)
                }
                .observeOnMainThread()
                .concatMap { (user, tripId) ->
                    tripReportRepository.monitorTripReportAsync(tripId)
                            .take(1)
                            .map { user to it!! }
                }
                .doOnNext { finishLogin(it.first) }
    }

    /**
     * This path skips verifyUser, so a failed check never causes the logout that the other logins
     * perform.
     */
    override fun loginCreep(inviteCode: String, hashKey: String): Observable<Pair<User, List<TripReport>>> {
        return userRepository.loginCreep(inviteCode, hashKey)
                .flatMap { mapUserToTrips(it) }
                .doOnNext { finishLogin(it.first) }
    }

    override fun signUp(email: String, password: String): Observable<User> {
        throw UnsupportedOperationException()
    }

    override fun resetPassword(email: String): Observable<Unit> {
        return userRepository.resetPassword(email)
    }

    override fun requireDirectAuthenticatedUser(userId: Long): Observable<DirectAuthenticationStatus> {
        return userRepository.isAuthenticatedWithPassword(userId)
                .map { isAuthenticated ->
                    if (isAuthenticated) {
                        DirectAuthenticationStatus.AUTHENTICATED
                    } else {
                        // With no password session, the cached current user decides the next step.
                        // A user with a password is asked to enter it. A user without one, or a
                        // missing user, is asked to create one.
                        val user = userRepository.getCurrentUser(userId)
                        if (user?.hasPassword == true) {
                            DirectAuthenticationStatus.ENTER_PASSWORD
                        } else {
                            DirectAuthenticationStatus.CREATE_PASSWORD
                        }
                    }
                }
    }

    override fun forceReauthenticate(userId: Long, password: String): Observable<Unit> {
        val user = userRepository.getCurrentUser(userId)
        val link = unwrap(user?.username)
        val username = link.unwrapped
        // A missing user or username ends in an error instead of a login attempt.
        return if (username == null) {
            Observable.error(RuntimeException("Current username not found"))
        } else {
            // The login result is dropped and only success or failure is passed on.
            userRepository.login(username, password).asVoid()
        }
    }

    /**
     * Refreshes the reports first and then takes only the monitor's first emission, so each
     * refresh yields one user-and-trips pair. The user id must be non-null, or this throws.
     */
    private fun mapUserToTrips(user: User): Observable<Pair<User, List<TripReport>>> {
        val id = user.id!!
        return tripReportRepository.refreshTripReports(id)
                .observeOnMainThread()
                .concatMap {
                    tripReportRepository.monitorTripReports(id)
                            .take(1)
                }.map { user to it }
    }

    /**
     * Only the pro flavor checks the user. Its subscription profile must exist and its native-apps
     * flag must be true. Otherwise UserVerificationException is thrown, and the login chains turn
     * it into a logout. Other flavors return every user unchanged.
     */
    private fun verifyUser(user: User): User {
        if (appFlavor.isPro()) {
            if (user.subscriptionProfile?.getHasNativeApps() != true) {
                // A user with no subscription profile gives the message "hasNativeApps was null.
                // Must be true."
                throw UserVerificationException("hasNativeApps was ${user.subscriptionProfile?.getHasNativeApps()}. Must be true.")
            }
        }
        return user
    }

    private fun finishLogin(user: User) {
        intercomService.setUserId(user)
    }
}
