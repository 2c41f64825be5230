/*
 * Declares login by several credential kinds, sign-up, reauthentication and password reset; three
 * logins emit the User with a list of TripReports.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.DirectAuthenticationStatus
import rx.Observable

interface AuthenticationService {
    fun login(email: String, password: String): Observable<Pair<User, List<TripReport>>>
    fun loginCreep(inviteCode: String, hashKey: String): Observable<Pair<User, List<TripReport>>>
    fun loginFacebook(fbToken: String): Observable<Pair<User, List<TripReport>>>
    /**
     * An invite code login yields exactly one TripReport rather than a list.
     */
    fun loginInviteCode(code: String): Observable<Pair<User, TripReport>>
    fun forceReauthenticate(userId: Long, password: String): Observable<Unit>

    /**
     * Sign-up emits only the User, with no trip reports.
     */
    fun signUp(email: String, password: String): Observable<User>

    fun resetPassword(email: String): Observable<Unit>

    fun requireDirectAuthenticatedUser(userId: Long): Observable<DirectAuthenticationStatus>
}
