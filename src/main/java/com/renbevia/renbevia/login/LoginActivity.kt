/*
 * Hosts the sign-in flow as a three-page pager (reset password, sign in, create account). The page
 * index is the state value, and the fragments switch it through the LoginActivityCallbacks
 * methods. On creation it logs out the current user first. If the intent carries a creep link, it
 * then signs in with the trip id and secret taken from that link and forwards to the trip's days
 * screen or to the personal trips list. Beta builds also get a button that overlays an admin
 * fragment.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.admin.AdminFragment
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.rootView
import com.renbevia.renbevia.core.extensions.progressDialogTheme
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.uibases.BaseActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.extensions.extractUUIDs
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.isBeta
import com.renbevia.travefycommon.isTripPlans
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity(R.layout.login_activity), LoginActivityCallbacks {

  override var translucentStatusBar = true
  private val authService = ServiceLocator.authenticationService
  internal val tripService = ServiceLocator.tripService
  private val userService = ServiceLocator.userService

  /**
   * These values are used directly as pager positions, so they must match the order in
   * LoginViewsFragmentAdapter.getItem: 0 reset password, 1 sign in, 2 create account.
   */
  private val StateLogin = 1
  private val StateCreateAccount = 2
  private var StateForgotPassword = 0
  private lateinit var adapter: LoginViewsFragmentAdapter
  private val viewPager: ViewPager by bindView(R.id.activity_login_viewpager)
  private val imageViewLogo: ImageView by bindView(R.id.activity_login_imageview_travefylogo)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Any existing session is ended before the login pages appear, so both a creep link and a
    // manual sign-in start from a logged-out state.
    userService.logout()

    // With only three pages, a limit of 3 keeps every page's fragment alive, so switching states
    // does not tear them down.
    viewPager.offscreenPageLimit = 3
    if (appFlavor.isTripPlans()) {
      imageViewLogo.toGone()
    }
    adapter = LoginViewsFragmentAdapter(supportFragmentManager)
    viewPager.adapter = adapter
    setCurrentState(StateLogin)

    // A true "accidental" extra only adds an explanatory snackbar; the login flow itself is
    // unchanged.
    val fromThanosSnap = intent.getBooleanExtra("accidental", false)
    if (fromThanosSnap) {
      rootView?.let { view ->
        view.snack("Something went wrong and we had to sign you out. You need to sign in again.")
      }
    }

    /**
     * A creep link in the intent signs the user in to the trip automatically.
     */
    intent?.getStringExtra("creepLink")?.let { link ->
      /**
       The first UUID in the link and its last path segment are used
       for the creep login.
       */
      val uuids = link.extractUUIDs()
      val sharedSecret = link.split("/").lastOrNull()

      // A link with no UUID is ignored, and the normal login pages stay in place.
      if (uuids.isNotEmpty() && sharedSecret != null) {
        val tripId = uuids[0]
        loginWithCreepStuff(tripId, sharedSecret)
      }
    }

    if (isBeta) {
      val adminButton = Button(this)
      adminButton.text = "Admin"

      adminButton.setOnClickListener {
        supportFragmentManager
            .beginTransaction()
            .add(android.R.id.content, AdminFragment(), "adminFragment")
            .addToBackStack("adminFragment")
            .commit()
      }

      // The button is added only if the root view is a ViewGroup; addToBackStack above lets Back
      // remove the admin fragment again.
      rootView?.let { (it as? ViewGroup)?.addView(adminButton) }
    }
  }

  override fun onForgotPasswordClicked() {
    setCurrentState(StateForgotPassword)
  }

  override fun moveToSignInPage() {
    setCurrentState(StateLogin)
  }

  override fun onSignUpClicked() {
    setCurrentState(StateCreateAccount)
  }

  private class LoginViewsFragmentAdapter(fm: FragmentManager) :
      FragmentPagerAdapter(fm) {

    /**
     * Positions outside 0..2 throw; the order here defines what the State constants mean.
     */
    override fun getItem(position: Int): Fragment {
      return when (position) {
        0 -> ResetPasswordFragment.newInstance()
        1 -> SignInFragment.newInstance()
        2 -> CreateAccountFragment.newInstance()
        else -> throw IndexOutOfBoundsException(
            "LoginViewsFragmentAdapter supports only 3 fragments, was $position")
      }
    }

    override fun getCount(): Int {
      return 3
    }
  }

  fun setCurrentState(state: Int) {
    viewPager.currentItem = state
  }

  /**
   * Signs in behind a progress dialog that the outer stream dismisses on error or completion. With
   * a default trip, that trip is made current and its trip-user id fetched before TripDaysActivity
   * opens; an error there only shows a snackbar. Without one, the user goes to
   * PersonalTripsActivity. Both success paths finish this activity, so Back does not return to
   * login.
   */
  private fun loginWithCreepStuff(tripId: String, sharedSecret: String) {

    val progressDialog = ProgressDialog.show(
        progressDialogTheme(), null, "Signing you in to your trip")

    authService.loginCreep(tripId, sharedSecret).subscribeOnMainThread(
        onNext = { user ->
          val userId = user.first.id!!
          val defaultTrip = tripService.getDefaultTrip(user.first, user.second)
          val defaultTripId = defaultTrip?.id

          if (defaultTripId != null) {
            // setCurrentTripId must finish first, because flatMap only then asks for the trip-user
            // id that TripDaysActivity needs.
            tripService.setCurrentTripId(userId, defaultTripId)
                .observeOnMainThread()
                .flatMap { tripService.getTripUserIdAsync(defaultTripId, userId) }
                .subscribeOnMainThread(
                    onNext = {
                      startActivity(
                          TripDaysActivity.defaultIntent(this, userId, defaultTripId, it))
                      finish()
                    },
                    onError = {
                      rootView?.snack("Failed to sign in. Make sure your creep link was correct.")
                    })
          } else {
            startActivity<PersonalTripsActivity>("userId" to userId)
            finish()
          }
        },
        onError = {
          rootView?.let { view ->
            view.snack("Failed to sign in. Make sure your creep link was correct.")
          }
          progressDialog.dismiss()
        },
        onCompleted = {
          progressDialog.dismiss()
        })
  }
}
