/*
 * Shows the reset-password page: an email field, a submit button that is enabled only while the
 * field has text, and a cancel button that returns the host to sign-in. Submitting opens a
 * progress dialog and passes it, with the email, to ResetPasswordPresenter. The presenter later
 * hands the same dialog back to resetPasswordSuccess or resetPasswordFailure to be dismissed.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.SimpleTextWatcher
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.getTextValue
import com.renbevia.renbevia.core.extensions.hideSoftKeyboard
import com.renbevia.renbevia.core.extensions.progressDialogTheme
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.uibases.BaseFragment

class ResetPasswordFragment : BaseFragment<ResetPasswordPresenter>(R.layout.login_resetpassword_fragment),
    ResetPasswordInteractor {

  companion object {
    fun newInstance(): ResetPasswordFragment {
      return ResetPasswordFragment()
    }
  }

  internal val editTextEmail: EditText by bindView(R.id.fragment_reset_password_edittext_email)
  internal val buttonSubmit: Button by bindView(R.id.fragment_reset_password_button_submit)
  internal val buttonCancel: Button by bindView(R.id.fragment_reset_password_button_cancel)

  override val presenter = ResetPasswordPresenter(this)

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    // Failing at attach time means the cast to LoginActivityCallbacks in the cancel listener
    // cannot fail later.
    if (context !is LoginActivityCallbacks)
      throw RuntimeException("Activity of ${javaClass.simpleName} must implement LoginActivityCallbacks")
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    buttonSubmit.setOnClickListener {

      // The two trues make the dialog indeterminate and cancelable; from here on the presenter's
      // callbacks own its dismissal.
      val progressDialog = ProgressDialog.show(
          context!!.progressDialogTheme(),
          null,
          "Resetting Password…", true, true)
      activity!!.hideSoftKeyboard()
      presenter.onClickedSubmit(editTextEmail.getTextValue(), progressDialog)
    }

    buttonCancel.setOnClickListener {
      activity!!.hideSoftKeyboard()
      (activity as LoginActivityCallbacks).moveToSignInPage()
    }

    editTextEmail.addTextChangedListener(
        object : SimpleTextWatcher() {
          override fun afterTextChanged(editable: Editable) {
            checkHasEnoughInfo()
          }
        })
    // Runs once up front so the button starts disabled while the field is empty.
    checkHasEnoughInfo()
  }

  private fun checkHasEnoughInfo() {
    // Any character counts, spaces included; a whitespace-only email enables the button, but the
    // presenter then reports failure without calling the service.
    val hasEmail = editTextEmail.length() > 0
    buttonSubmit.isEnabled = hasEmail
  }

  override fun resetPasswordSuccess(dialog: ProgressDialog) {
    dialog.dismiss()
    // If the view is gone when the request ends, the snackbar is skipped, but the dialog is still
    // dismissed.
    view?.let { v ->
      v.snack("Password reset email has been sent.")
    }
  }

  override fun resetPasswordFailure(dialog: ProgressDialog) {
    dialog.dismiss()
    view?.let { v ->
      v.snack("Something went wrong. Check that you have the correct email and try again.")
    }
  }
}
