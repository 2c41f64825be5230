package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.HttpClient
import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.monitorSingleAsync
import com.renbevia.repositoriesimpl.models.Authentication
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.repositories.UserRepository
import com.renbevia.repositoriesimpl.routes.LoginUser
import com.renbevia.repositoriesimpl.routes.UpdateUserParams
import com.renbevia.repositoriesimpl.routes.UpdateUserParamsHolder
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.asVoid
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap
import io.realm.Realm
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable

public class UserRepositoryImpl(httpClient: RestHttpClient) : BaseRepositoryImpl<User>(User::class, httpClient), UserRepository {

    companion object {
        /**
         * Parses and stores a User from the network into the db
         *
         * @param networkUser The user from the network to be parsed and stored
         * @param realm The realm instance to use
         */
        internal fun parseUser(networkUser: User, realm: Realm) {
            // Throws if the network user has no id. A user that is already stored is merged in
            // place; otherwise a new row is created, so there is at most one stored copy per id.
            val user = realm.findById(User::class, networkUser.id!!)
            if (user != null) {
                user.mergeWithNetwork(networkUser, realm)
            } else {
                realm.createObject(User::class.java).mergeWithNetwork(networkUser, realm)
            }
        }
    }

    /**
     * Synchronously returns the logged in user, if any. This will not make a network call.
     *
     * **This should only be called on app startup.**
     *
     * @return The locally stored logged in User, or null if no user is authenticated
     */
    public override fun appStartupOnlyFindLoggedIn(): User? {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        // A user is returned only when the stored Authentication has both a userId and a token.
        // Otherwise the result is null.
        return MainRealm.mainRealm.where(Authentication::class.java).findFirst().unwrap().unwrapped?.let { auth ->
            auth.userId?.let { userId ->
                if (auth.token != null) {
                    failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

                    val user = findById(MainRealm.mainRealm, userId, true)

                    // The token is restored before returning, so network calls made after startup
                    // are authenticated as the stored user.
                    HttpClient.token = auth.token!!

                    // This returns from appStartupOnlyFindLoggedIn itself, not just from the
                    // enclosing let.
                    return user
                } else {
                    null
                }
            }
        }
    }

    /**
     * Synchronously returns the local stored copy of the user, or null if none exists. This will not make a network call
     *
     * @return The locally stored copy of the user, or null if none exists
     */
    public override fun getCurrentUser(userId: Long): User? {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        return findById(MainRealm.mainRealm, userId, true)
    }

    /**
     * Gets user with userId
     *
     * @param userId The id belonging to the user to load
     * @param fetchType The [FetchType] determining when data should be fetched
     *
     * @return An observable emitting the user along with its source
     */
    override fun getUserAsync(userId: Long, fetchType: FetchType): Observable<SourcedData<User>> {
        return loadDbOrNetwork(userId, { refreshUser(userId) }, fetchType)
    }

    /**
     * Starts monitoring a user for changes, receiving updates when they occur.
     *
     * Returns the instance of User from the local db
     *
     * @param userId The id belonging to the user that should be monitored
     *
     * @return An observable which wraps a realm backed live updating User
     */
    override fun monitorUserAsync(userId: Long): Observable<User?> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        return where(MainRealm.mainRealm)
            .equalTo("id", userId)
            .monitorSingleAsync()
    }

    /**
     * Refresh user from the cloud, and store in the local db
     *
     * @param userId The id belonging to the current user
     *
     * @return A new observable which emits one Unit item, or an error from the network layer
     */
    override fun refreshUser(userId: Long): Observable<Unit> {
        return httpClient.userRoutes.getUser(userId).map { networkUser ->
            failOnMainThread("All writes must be done on a background thread")

            // This is a separate realm instance for the background thread. Objects from it must
            // not reach the main thread, which is why only Unit is emitted.
            val realm = Realm.getDefaultInstance()

            var returned: Unit? = null

            try {
                realm.executeTransaction {
                    parseUser(networkUser, it)

                    returned = Unit
                }
            } finally {
                realm.close()
            }

            // Non-null here, because executeTransaction throws rather than returning when the
            // transaction fails.
            returned!!
        }
    }

    /**
     * Sets the recently viewed trip id for the given user
     *
     * @param tripId The trip id which will be saved against the user as being recently viewed
     * @param userId The id belonging to the user
     */
    override fun setRecentlyUsedTrip(tripId: Long, userId: Long): Observable<Unit> {
        failOnBackgroundThread("Async writes must be called from the main thread")

        // The observable is cold, so each subscription runs its own asynchronous transaction.
        return Observable.create<Unit> {
            sub ->

            val realm = Realm.getDefaultInstance()

            // The transaction body runs on a Realm worker thread. The success and error callbacks
            // come back on the calling thread, which is why this must start on the main thread.
            realm.executeTransactionAsync({
                // A missing user is skipped silently, and Unit is still emitted.
                findById(it, userId)?.apply {
                    this.recentlyViewedTripId = tripId
                }
            },
                    object: Realm.Transaction.OnSuccess {
                        override fun onSuccess() {
                            // Emitted once onSuccess confirms the write.
                            sub.onNext(Unit)
                            sub.onCompleted()
                            realm.close()
                        }
                    },
                    object: Realm.Transaction.OnError {
                        override fun onError(e: Throwable?) {
                            sub.onError(e)
                            realm.close()
                        }
                    })
        }.asObservable()
    }

    /**
     * Deletes JWT token and deletes all data in the local realm database
     *
     * @return An observable which emits once the local data has been deleted
     */
    override fun logout(): Observable<Unit> {
        // The token is cleared as soon as logout is called, even if the returned observable is
        // never subscribed.
        HttpClient.token = null

        failOnBackgroundThread("Async writes must be called from the main thread")

        return Observable.create<Unit> {
            sub ->

            val realm = Realm.getDefaultInstance()

            realm.executeTransactionAsync({
                // This removes every stored object, including Authentication, so the next startup
                // lookup finds no logged-in user.
                it.deleteAll()
            },
                    object: Realm.Transaction.OnSuccess {
                        override fun onSuccess() {
                            sub.onNext(Unit)
                            sub.onCompleted()
                            realm.close()
                        }
                    },
                    object: Realm.Transaction.OnError {
                        override fun onError(e: Throwable?) {
                            sub.onError(e)
                            realm.close()
                        }
                    })
        }
    }

    /**
     * Sends a forgotten password request for a user
     *
     * @param email The email address belonging to the user. Used to uniquely identify the user
     */
    override fun resetPassword(email: String): Observable<Unit> {
        return httpClient.userRoutes.forgotPassword(email)
    }

    /**
     * Logs a user in with an email address and password combo
     *
     * @param email The email address belonging to the user. Used to uniquely identify the user
     * @param password The password for the user account
     *
     * @return The logged in user
     */
    override fun login(email: String, password: String): Observable<User> {
        return httpClient.userRoutes.login(email, password).flatMap { finishLogin(it) }
    }

    /**
     * Logs a user in using a facebook token
     *
     * @param facebookToken The facebook token for the user account
     *
     * @return The logged in user
     */
    override fun loginFacebook(facebookToken: String): Observable<User> {
        return httpClient.userRoutes.loginFacebook(facebookToken).flatMap { finishLogin(it) }
    }

    /**
     * Logs a user in with a less secure invite code. A more secure repository method should be used after this to
     * create the user password and replace the invite code
     *
     * @param inviteCode The invite code intended for the user.
     *
     * @return The logged in user
     */
    override fun loginInviteCode(inviteCode: String): Observable<Pair<User, Long>> {
        // Throws inside flatMap if the response has no tripId, so the subscriber receives an
        // error.
        return httpClient.userRoutes.loginInviteCode(inviteCode).flatMap { loginUser -> finishLogin(loginUser, true).map { it to loginUser.tripId!! } }
    }

    /**
     * Logs a user in using a user creep params
     *
     * @param inviteCode The invite code of the add creep
     * @param hashKey The key used to verify the creep
     *
     * @return The logged in user
     */
    override fun loginCreep(inviteCode: String, hashKey: String): Observable<User> {
        return httpClient.userRoutes.loginCreep(inviteCode, hashKey).flatMap { finishLogin(it) }
    }

    /**
     * Wraps up logging in from all methods, stores the token, gets the User from the network,
     * then stores the auth and the user in the local db.
     *
     * @return The logged in user
     */
    private fun finishLogin(user: LoginUser, usedInviteCode: Boolean = false): Observable<User> {
        // The token is set before getUser so that request is authenticated. It is cleared again by
        // doOnError if the login fails.
        HttpClient.token = user.token

        // A LoginUser without a userId produces an IllegalArgumentException error and makes no
        // network call.
        return user.userId.unwrap().unwrapped?.let { loginUserId ->
            RenbeviaLog.userId = loginUserId

            httpClient.userRoutes.getUser(loginUserId)
                .map { networkUser ->
                    failOnMainThread("All writes must be done on a background thread")

                    val realm = Realm.getDefaultInstance()

                    var returned: Long? = null

                    try {
                        realm.executeTransaction {
                            // Authentication is kept as a single row: the existing one is reused,
                            // otherwise a new one is created.
                            val auth = it.where(Authentication::class.java).findFirst() ?: it.createObject(Authentication::class.java)

                            auth.userId = networkUser.id!!
                            auth.token = user.token
                            auth.authenticatedWithInviteCodeOnly = usedInviteCode

                            findById(it, loginUserId)?.apply { this.mergeWithNetwork(networkUser, it) } ?: it.createObject<User>(User::class.java).mergeWithNetwork(networkUser, it)

                            returned = networkUser.id!!
                        }
                    } finally {
                        realm.close()
                    }

                    // Only the id leaves this thread, because the background realm is already
                    // closed.
                    return@map returned!!
                }
                .observeOnMainThread()
                .flatMap {
                    failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

                    MainRealm.mainRealm.waitById(it)
                }
                .doOnError {
                    HttpClient.token = null
                    RenbeviaLog.userId = null
                }
        } ?: Observable.error(IllegalArgumentException("UserId on LoginUser was null"))
    }

    /**
     * Uploads a photo
     *
     * @param userId The id belonging to the current user
     * @param file The file which should be uploaded
     *
     * @return The URL at which the file can now be retrieved
     */
    override fun uploadPhoto(userId: Long, file: File): Observable<String> {
        val fileRequest = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        // A null result becomes an IllegalStateException error instead of a null URL.
        return httpClient.userRoutes.uploadUserImage(fileRequest).map { it.result ?: throw IllegalStateException("result was null") }
    }

    override fun updateUser(userId: Long, name: String, email: String, imageUrl: String?): Observable<Unit> {
        // The server is updated first, and the local copy only after the request succeeds.
        return httpClient.userRoutes.updateUser(userId, UpdateUserParamsHolder(UpdateUserParams(userId, name, email, imageUrl))).map {
            failOnMainThread("All writes must be done on a background thread")

            val realm = Realm.getDefaultInstance()

            var returned: Unit? = null

            try {
                realm.executeTransaction {
                    // Throwing here cancels the transaction and delivers an error, even though the
                    // server update already succeeded.
                    findById(it, userId)?.apply {
                        // The email is stored as the username.
                        this.username = email
                        this.fullName = name
                        this.imageUrl = imageUrl
                    } ?: throw IllegalStateException("user with userId $userId not found in db.")

                    returned = Unit
                }
            } finally {
                realm.close()
            }

            returned!!
        }
    }

    override fun createPassword(userId: Long, password: String): Observable<Unit> {
        // The getUser result is discarded. It only orders the steps, so the flag is cleared after
        // both calls succeed.
        return httpClient.userRoutes.createPassword(password)
            .flatMap { httpClient.userRoutes.getUser(userId) }
            .map { setAuthenticatedWithInviteCodeOnly(false) }
            .asVoid()
    }

    /**
     * Checks if authenticated user authed with a password
     *
     * @return true if authenticated with a password
     */
    override fun isAuthenticatedWithPassword(userId: Long): Observable<Boolean> {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        // Read eagerly, when this method is called, not when the observable is subscribed.
        return Observable.just(!MainRealm.mainRealm.where(Authentication::class.java).findFirst().authenticatedWithInviteCodeOnly)
    }

    /**
     * Finds the auth within the local database, and update the inviteCodeOnly bool
     *
     * @param inviteCodeOnly true if user authed with invite code only
     */
    private fun setAuthenticatedWithInviteCodeOnly(inviteCodeOnly: Boolean) {
        // Runs on whatever thread calls it. In createPassword, that is the thread the network
        // result arrives on.
        val realm = Realm.getDefaultInstance()

        // Does nothing when no Authentication row is stored.
        realm.where(Authentication::class.java).findFirst().unwrap().unwrapped?.apply {
            realm.executeTransaction {
                this.authenticatedWithInviteCodeOnly = inviteCodeOnly
            }
        }

        realm.close()
    }
}
