/*
 * Presenter whose view hooks do nothing, built around an EmptyInteractor.
 */
package com.renbevia.renbevia.core.uibases

class EmptyPresenter : BasePresenter<EmptyInteractor>(EmptyInteractor()) {
    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {

    }
}
