/*
 * Declares user access: a synchronous logged-in lookup, monitoring and refresh, a sourced fetch,
 * profile and password updates, and logout.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.repositoriesimpl.repositories.implementations.SourcedData
import rx.Observable

interface UserService {
    /**
     * Synchronous: the stored logged-in User, or null when no user is logged in.
     */
    fun appStartupOnlyFindLoggedIn(): User?

    fun monitorUserAsync(userId: Long): Observable<User?>
    fun refreshUser(userId: Long): Observable<Unit>
    /**
     * FetchType defaults to FIRST_SOURCE, and the result is wrapped in SourcedData.
     */
    fun getUserAsync(userId: Long, type: FetchType = FetchType.FIRST_SOURCE): Observable<SourcedData<User>>
    fun saveUser(userId: Long, name: String, email: String, imageUrl: String): Observable<Unit>
    /**
     * hard defaults to false; overrides cannot change that default.
     */
    fun logout(hard: Boolean = false): Observable<Unit>
    fun createPassword(userId: Long, password: String): Observable<Unit>
}
