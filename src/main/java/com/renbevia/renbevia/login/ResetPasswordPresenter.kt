/*
 * Checks the email and runs the password reset request, then reports the outcome to its
 * interactor.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.uibases.BasePresenter

class ResetPasswordPresenter(interactor: ResetPasswordInteractor) : BasePresenter<ResetPasswordInteractor>(interactor) {

  private val authService = ServiceLocator.authenticationService

  override fun onViewCreated() {}

  override fun onViewDestroyed() {}

  internal fun onClickedSubmit(email: String, progressDialog: ProgressDialog) {
    // A blank email fails at once with no request; otherwise completion means success and any
    // error means failure, and each callback is skipped if the interactor is null.
    if (email.isNotBlank()) {
      authService.resetPassword(email).subscribeOnLifecycle(
          onError = {
            interactor?.resetPasswordFailure(progressDialog)
          },
          onCompleted = {
            interactor?.resetPasswordSuccess(progressDialog)
          })
    } else {
      interactor?.resetPasswordFailure(progressDialog)
    }
  }

}
