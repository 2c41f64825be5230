/*
 * Presenter for the create-account form. Both lifecycle hooks it overrides from BasePresenter do
 * nothing.
 */
package com.renbevia.renbevia.login

import com.renbevia.renbevia.core.uibases.BasePresenter

class CreateAccountPresenter(interactor: CreateAccountInteractor) : BasePresenter<CreateAccountInteractor>(interactor) {
    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
    }
}
