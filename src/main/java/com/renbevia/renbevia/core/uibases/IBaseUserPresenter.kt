/*
 * Presenter contract that adds a user id to the base contract.
 */
package com.renbevia.renbevia.core.uibases

interface IBaseUserPresenter : IBasePresenter {
    val userId: Long
}
