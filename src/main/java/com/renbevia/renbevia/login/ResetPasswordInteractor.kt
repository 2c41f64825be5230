/*
 * Result callbacks through which the reset-password presenter returns the progress dialog along
 * with the outcome.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog
import com.renbevia.renbevia.core.uibases.BaseInteractor

interface ResetPasswordInteractor : BaseInteractor {
    fun resetPasswordSuccess(progressDialog: ProgressDialog)
    fun resetPasswordFailure(progressDialog: ProgressDialog)
}
