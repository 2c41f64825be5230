package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.observeOnMainThread
import rx.Observable

class UserServiceImpl : BaseServiceImpl(), UserService {
    private val userRepository = RepositoryLocator.userRepository
    private val pushService = ServiceLocator.pushService
    private val intercomService = ServiceLocator.intercomService

    override fun appStartupOnlyFindLoggedIn(): User? = userRepository.appStartupOnlyFindLoggedIn()

    override fun monitorUserAsync(userId: Long) = userRepository.monitorUserAsync(userId)

    override fun refreshUser(userId: Long) = userRepository.refreshUser(userId)

    override fun getUserAsync(userId: Long, type: FetchType) = userRepository.getUserAsync(userId, type)

    /**
     * The name, e-mail and image URL are saved through the backend, then in the stored user.
     */
    override fun saveUser(userId: Long, name: String, email: String, imageUrl: String): Observable<Unit> = userRepository.updateUser(userId, name, email, imageUrl)

    /**
     * The push token is unregistered first, while the session still authorises the request; with
     * no push token nothing is sent, and a failed request does not stop the logout. Then Intercom
     * and the log forget the user and the local session and data are deleted. A hard logout skips
     * the server and clears only what is local.
     */
    override fun logout(hard: Boolean): Observable<Unit> {
        val unregisterPush = if (hard) {
            Observable.just(Unit)
        } else {
            pushService.unregister()
                    .onErrorReturn { Unit }
                    .lastOrDefault(Unit)
        }
        return unregisterPush
                .observeOnMainThread()
                .flatMap {
                    intercomService.setUserId(null)
                    RenbeviaLog.userId = null
                    userRepository.logout()
                }
    }

    override fun createPassword(userId: Long, password: String) = userRepository.createPassword(userId, password)
}
