/*
 * Presenter contract adding trip and trip-user ids to the user id.
 */
package com.renbevia.renbevia.core.uibases

interface IBaseTripPresenter : IBaseUserPresenter {
    val tripId: Long
    val tripUserId: Long
}
