/*
 * Presenter base whose userId is read from the interactor once, on first access.
 */
package com.renbevia.renbevia.core.uibases

abstract class BaseUserPresenter<T : BaseUserInteractor>(interactor : T) : BasePresenter<T>(interactor), IBaseUserPresenter {
    override val userId : Long by lazy { interactor.userId }
}
