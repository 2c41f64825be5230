/*
 * Interactor contract that supplies a user id to its presenter.
 */
package com.renbevia.renbevia.core.uibases

interface BaseUserInteractor : BaseInteractor {
    val userId: Long
}
