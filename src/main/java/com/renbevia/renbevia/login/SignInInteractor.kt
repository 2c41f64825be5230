/*
 * Lets the presenter report a login outcome to the view. The result methods take the progress
 * dialog shown for that attempt so the view can dismiss it, and the start methods navigate away.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog
import com.renbevia.renbevia.core.uibases.BaseInteractor

interface SignInInteractor : BaseInteractor {

    fun startTripDaysActivity(userId: Long, tripId: Long, tripUserId: Long)

    fun facebookLoginSuccess(dialog: ProgressDialog)
    fun facebookLoginFailure(dialog: ProgressDialog)

    fun usernameLoginSuccess(dialog: ProgressDialog)
    fun usernameLoginFailure(dialog: ProgressDialog)

    fun notProUserFailure(dialog: ProgressDialog)
    fun startTripsActivity(userId: Long)
}
