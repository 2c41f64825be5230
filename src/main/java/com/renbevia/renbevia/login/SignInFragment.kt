/*
 * Runs the sign-in screen, where a user logs in with a username and password or through the
 * Facebook SDK. Each attempt first shows a progress dialog and then hands it to SignInPresenter.
 * The presenter reports back through the SignInInteractor methods below: each one dismisses that
 * dialog, then either shows an error or opens a trips or trip-days screen and finishes the host
 * activity. The host must implement LoginActivityCallbacks, which onAttach enforces and the
 * forgot-password and sign-up listeners cast to. Trip-plans flavors hide the sign-up,
 * password-reset and Facebook controls and show a back button instead.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.SimpleTextWatcher
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.getTextValue
import com.renbevia.renbevia.core.extensions.progressDialogTheme
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.core.uibases.BaseFragment
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.renbevia.trips.ProTripsActivity
import com.renbevia.travefycommon.AppFlavor
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isTripPlans
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

class SignInFragment : BaseFragment<SignInPresenter>(R.layout.login_signin_fragment), SignInInteractor {

    private val editTextPassword: EditText by bindView(R.id.fragment_login_edittext_password)
    private val editTextUsername: EditText by bindView(R.id.fragment_login_edittext_username)
    private val buttonForgotPassword: Button by bindView(R.id.fragment_login_button_forgotpassword)
    private val buttonFacebookLogin: Button by bindView(R.id.fragment_login_button_facebooklogin)
    private val buttonSignUp: Button by bindView(R.id.fragment_login_button_signup)
    private val buttonSignIn: Button by bindView(R.id.fragment_login_button_signin)
    private val buttonBackToTripPlans: Button by bindView(R.id.fragment_login_button_backtotripplans)
    private val facebookLogin: LoginButton by bindView(R.id.fragment_login_facebooklogin)
    private val viewGroupOrContainer: ViewGroup by bindView(R.id.fragment_login_layout_or_container)

    /**
     * Created once per fragment. It only delivers Facebook login results if onActivityResult
     * forwards activity results to it.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * The presenter keeps this fragment as its interactor and calls back into the override methods
     * below.
     */
    override val presenter = SignInPresenter(this)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Failing here at attach time is what makes the later unchecked casts of activity to
        // LoginActivityCallbacks in the click listeners succeed.
        if (context !is LoginActivityCallbacks) {
            throw RuntimeException("Activity of ${this.javaClass.simpleName} must implement LoginActivityCallbacks")
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        editTextPassword.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                editTextPassword.error = null
                checkHasEnoughInfo()
            }
        })
        // Editing either field clears the password error, because usernameLoginFailure puts the
        // shared credentials message on the password field.
        editTextUsername.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                editTextPassword.error = null
                checkHasEnoughInfo()
            }
        })
        // Sets the initial button state before any text change has fired, so empty fields start
        // with sign-in disabled.
        checkHasEnoughInfo()

        // Raises the button in its parent's drawing order so it draws above any sibling it
        // overlaps.
        buttonForgotPassword.bringToFront()

        // A password input type can switch the field to monospace; this puts it back to the
        // default font.
        editTextPassword.typeface = Typeface.DEFAULT

        // The styled button forwards clicks to the hidden Facebook login button
        buttonFacebookLogin.setOnClickListener { facebookLogin.performClick() }

        buttonForgotPassword.setOnClickListener {
            (activity as LoginActivityCallbacks).onForgotPasswordClicked()
        }

        buttonSignUp.setOnClickListener {
            (activity as LoginActivityCallbacks).onSignUpClicked()
        }

        buttonSignIn.setOnClickListener {
            // The dialog is indeterminate and cancelable, and is passed along so whichever
            // interactor callback ends the attempt can dismiss it.
            val d = ProgressDialog.show(context.progressDialogTheme(), null, "Signing In…", true, true)
            presenter.onClickedLogin(editTextUsername.getTextValue(), editTextPassword.getTextValue(), d)
        }

        // Makes the login flow deliver its result to this fragment's onActivityResult rather than
        // only to the activity.
        facebookLogin.setFragment(this)
        facebookLogin.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val d = ProgressDialog.show(context.progressDialogTheme(), null, "Signing In…", true, true)
                // Only the raw access token string goes to the presenter; the rest of the
                // LoginResult is dropped.
                presenter.onFacebookLogin(loginResult.accessToken.token, d)
            }

            override fun onCancel() {
                // do nothing
            }

            override fun onError(e: FacebookException) {
                RenbeviaLog.reportException(e)
                view?.snack("Facebook returned an error. Try again.")
            }
        })

        if (appFlavor.isTripPlans()) {
            hideThingsForTripPlans()
        }
    }

    private fun hideThingsForTripPlans() {
        facebookLogin.toGone()
        buttonSignUp.toGone()
        buttonForgotPassword.toGone()
        buttonFacebookLogin.toGone()
        viewGroupOrContainer.toGone()

        buttonBackToTripPlans.toVisible()
        buttonBackToTripPlans.setOnClickListener {
            // newTask plus clearTask empties the back stack, so back cannot return to this sign-in
            // screen.
            activity.startActivity(activity.intentFor<TripPlansLoginActivity>("mode" to TripPlansLoginActivity.MODE_NO_TRIP).newTask().clearTask().clearTop())
            activity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the FacebookCallback registered in onViewCreated never receives
        // onSuccess, onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkHasEnoughInfo() {
        // For example, username "a" and password "" gives false and disables the button. Length
        // counts whitespace, so a password of "  " enables it.
        val enabled = editTextPassword.length() > 0 && editTextUsername.length() > 0
        buttonSignIn.isEnabled = enabled
    }

    override fun facebookLoginSuccess(dialog: ProgressDialog) {
        dialog.dismiss()
    }

    override fun facebookLoginFailure(dialog: ProgressDialog) {
        dialog.dismiss()
        hideSoftKeyboard()
        // Ends the Facebook session so the next tap starts a fresh login instead of reusing the
        // rejected token.
        LoginManager.getInstance().logOut()
        view?.snack("Error logging in with facebook. Try again")
    }

    override fun usernameLoginSuccess(dialog: ProgressDialog) {
        dialog.dismiss()
    }

    override fun usernameLoginFailure(dialog: ProgressDialog) {
        dialog.dismiss()
        // The message goes on the password field whichever credential was wrong.
        editTextPassword.error = "Username or Password is Incorrect"
    }

    override fun notProUserFailure(dialog: ProgressDialog) {
        dialog.dismiss()
        hideSoftKeyboard()
        view?.snack("This account does not have access to the Renbevia Professional app.", Snackbar.LENGTH_LONG)
    }

    override fun startTripsActivity(userId: Long) {
        // Personal and trip-plans flavors open PersonalTripsActivity and the pro flavor opens
        // ProTripsActivity. Any other flavor opens nothing, but the activity below still finishes.
        when (appFlavor) {
            AppFlavor.AUSTRAL_TRIP_PLANS,
            AppFlavor.PHONE_A_FLIGHT_TRIP_PLANS,
            AppFlavor.TRAVEL_2_LEARN_TRIP_PLANS,
            AppFlavor.ROUTES_TRAVEL_TRIP_PLANS,
            AppFlavor.OWT_TRIP_PLANS,
            AppFlavor.ELITE_STATUS_GROUP_TRIP_PLANS,
            AppFlavor.ALLE_TRIP_PLANS,
            AppFlavor.PREMIER_IRISH_GOLF_TOURS_TRIP_PLANS,
            AppFlavor.CUEMBA_TRIP_PLANS,
            AppFlavor.COCHA_TRIP_PLANS,
            AppFlavor.DARE_TO_EXPLORE_TRIP_PLANS,
            AppFlavor.RWW_TRIP_PLANS,
            AppFlavor.TRAVSTORE_TRIP_PLANS,
            AppFlavor.UP_IN_THE_AIR_LIFE_TRIP_PLANS,
            AppFlavor.TRAVEL_OREGON_TRIP_PLANS,
            AppFlavor.RENBEVIA_PERSONAL,
            AppFlavor.RENBEVIA_TRIP_PLANS -> {
                val intent = context.intentFor<PersonalTripsActivity>("userId" to userId)
                startActivity(intent)
            }
            AppFlavor.RENBEVIA_PRO -> {
                val intent = context.intentFor<ProTripsActivity>("userId" to userId)
                startActivity(intent)
            }
            else -> {
                // do nothing
            }
        }

        activity.finish()
    }

    override fun startTripDaysActivity(userId: Long, tripId: Long, tripUserId: Long) {
        // Opens a specific trip directly instead of the trips list, then finishes like
        // startTripsActivity.
        startActivity(TripDaysActivity.defaultIntent(context, userId, tripId, tripUserId))
        activity.finish()
    }

    companion object {
        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }
}
