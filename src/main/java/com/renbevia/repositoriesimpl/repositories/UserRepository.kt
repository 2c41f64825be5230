/*
 * Declares user account operations: four login variants, profile reads and updates, photo upload,
 * password handling and logout, mostly as RxJava Observables, with two lookups returning directly.
 */
package com.renbevia.repositoriesimpl.repositories

import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.repositoriesimpl.repositories.implementations.SourcedData
import rx.Observable
import java.io.File

interface UserRepository {

	fun getUserAsync(userId: Long, fetchType: FetchType): Observable<SourcedData<User>>
    fun monitorUserAsync(userId: Long): Observable<User?>
    /**
     * Returns directly rather than through an Observable, as does appStartupOnlyFindLoggedIn,
     * which takes no id.
     */
    fun getCurrentUser(userId: Long): User?
	fun login(email: String, password: String): Observable<User>
	fun loginCreep(inviteCode: String, hashKey: String): Observable<User>
	fun loginFacebook(token: String): Observable<User>
	/**
	 * Unlike the other logins, this one pairs the User with a Long.
	 */
	fun loginInviteCode(inviteCode: String): Observable<Pair<User, Long>>
	fun resetPassword(email: String): Observable<Unit>
	fun isAuthenticatedWithPassword(userId: Long): Observable<Boolean>
	fun setRecentlyUsedTrip(tripId: Long, userId: Long): Observable<Unit>

	fun refreshUser(userId: Long): Observable<Unit>

	fun logout(): Observable<Unit>

	/**
	 * imageUrl may be passed as null; name is the full name and email is stored as the username.
	 */
	fun updateUser(userId: Long, name: String, email: String, imageUrl: String?): Observable<Unit>

	/**
	 * Emits a String for the uploaded File, where updateUser emits only Unit.
	 */
	fun uploadPhoto(userId: Long, image: File): Observable<String>

	fun createPassword(userId: Long, password: String): Observable<Unit>

	fun appStartupOnlyFindLoggedIn(): User?
}
