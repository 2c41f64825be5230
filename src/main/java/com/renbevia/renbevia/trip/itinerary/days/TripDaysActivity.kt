/*
 * Hosts the trip-days screen and, depending on the app flavor, builds or locks its navigation
 * drawer. onCreate picks the path: the trip-plans flavor keeps the drawer locked until the
 * monitored trip report count goes above one. The pro flavor locks it and shows an up arrow
 * instead, and any other flavor builds the drawer at once. Non-pro flavors also record the trip
 * for token refresh and register it for push. setupDrawer fills the header from the monitored
 * user, wires the menu actions and creates the toggle that onPostCreate and onConfigurationChanged
 * keep in sync. chooseTrip puts the personal trips screen behind direct authentication in the
 * trip-plans flavor.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.TextView

import com.mikhaellopez.circularimageview.CircularImageView
import com.renbevia.servicesimpl.DirectAuthenticationStatus
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.account.ProfileActivity
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.DialogCanceledException
import com.renbevia.renbevia.core.extensions.rootView
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.showDialogWithPrompt
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.core.managers.RefreshTokenReceiver
import com.renbevia.renbevia.core.openEmail
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isPro
import com.renbevia.travefycommon.isTripPlans
import com.renbevia.travefycommon.extensions.asVoid
import com.renbevia.travefycommon.extensions.safeSubscribe
import hotchemi.android.rate.AppRate
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import rx.Observable

class TripDaysActivity : TripAuthenticatedActivity(R.layout.tripdays_activity) {
    override val showActivity = true
    override val translucentStatusBar = true
    override val showChat = true
    /**
     * Lets setupDrawer run only once; the trip-plans observer can emit many counts above one, and
     * without this flag each would add another drawer listener, toggle and menu handler.
     */
    private var isDrawerSetup = false
    private val pushService = ServiceLocator.pushService
    // Menu item id of the drawer entry shown only to system admins
    val ADMIN_MENU_ID = 3412

    internal val drawerLayout: DrawerLayout by bindView(R.id.tripdays_activity_drawer)
    private val navigationView: NavigationView by bindView(R.id.tripdays_activity_navigationview)
    /**
     * Stays null until setupDrawer runs, so in the pro flavor, or in trip-plans with at most one
     * report, it never exists; hence the safe calls on it.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base class finished the activity during its own creation, none of the drawer
        // setup or subscriptions below happen.
        if (isFinishing) return
        if (appFlavor.isTripPlans()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            // Each emission is reduced to the report count; a count of 1 leaves the drawer locked,
            // while a count of 3 unlocks it and builds it.
            subscribeOnLifecycle(tripService.monitorTripReports(userId)
                    .map { it.size },
                    onNext = {
                        if (it > 1) {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                            setupDrawer()
                        }
                    })
            // The result of this refresh is discarded here; any new list reaches the screen
            // through the monitor subscribed just above.
            tripService.refreshTripReports(userId).safeSubscribe()
        } else if (appFlavor.isPro()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } else {
            setupDrawer()
        }

        if (!appFlavor.isPro()) {
            // Stored on the receiver so that token refreshes know which trip is open; it is set
            // before registering for push.
            RefreshTokenReceiver.currentTripId = this.tripId
            pushService.registerIfNecessary(tripId)
            AppRate.showRateDialogIfMeetsConditions(this)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Matches the toggle icon to the restored drawer state; this does nothing when no drawer
        // was built.
        drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig!!)
    }

    private fun setupDrawer() {
        if (isDrawerSetup) return
        isDrawerSetup = true

        // All three header views are read from the first header of the navigation view.
        val profileName = navigationView.getHeaderView(0).findViewById(R.id.drawer_header_textview_name) as TextView
        val profileEmail = navigationView.getHeaderView(0).findViewById(R.id.drawer_header_textview_email) as TextView
        val profileImage = navigationView.getHeaderView(0).findViewById(R.id.drawer_header_imageview) as CircularImageView
        // In the trip-plans flavor the profile, feedback and logout entries are removed before the
        // listener is attached.
        if (appFlavor.isTripPlans()) {
            navigationView.menu.removeItem(R.id.menu_drawer_personal_profile)
            navigationView.menu.removeItem(R.id.menu_drawer_personal_feedback)
            navigationView.menu.removeItem(R.id.menu_drawer_personal_logout)
        }

        subscribeOnLifecycle(
                userService.monitorUserAsync(userId = userId),
                onNext = {
                    profileEmail.text = it?.username
                    profileName.text = it?.fullName
                    profileImage.loadUrl(it?.imageUrl)

                    if (it?.isSysAdmin ?: false) {
                        // The item is removed before it is added, so repeated user emissions leave
                        // a single Admin entry; Menu.removeItem does nothing when the id is
                        // absent.
                        navigationView.menu.removeItem(ADMIN_MENU_ID)
                        navigationView.menu.add(0, ADMIN_MENU_ID, 0, "Admin")
                    }
                }
        )


        // The cast assumes the fragment with this tag is already attached and is a
        // TripDaysFragment; the toggle is bound to that fragment's toolbar, not the activity's.
        val toolbar = (supportFragmentManager.findFragmentByTag(getString(R.string.tripdays_activity_fragmenttag_tripdays)) as TripDaysFragment).toolbar
        // The app name is passed as both the open and the close accessibility description.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        drawerLayout.addDrawerListener(drawerToggle!!)
        supportActionBar?.setHomeButtonEnabled(true)

        navigationView.setNavigationItemSelectedListener { menuItem ->
            val id = menuItem.itemId
            when (id) {
                R.id.menu_drawer_personal_trips -> chooseTrip()
                R.id.menu_drawer_personal_profile -> startActivity<ProfileActivity>()
                R.id.menu_drawer_personal_feedback -> {
                    val subject = "Renbevia Go Feedback"
                    val emailAddress = "feedback@mail.example"
                    // openEmail reports whether an email app could be opened; when none could, a
                    // snackbar tells the user instead.
                    val emailAppOpened = openEmail(null, subject, null, emailAddress)

                    if (!emailAppOpened) {
                        rootView?.snack("Couldn't open email app.")
                    }
                }
                // LoginActivity is opened only after logout completes, and this activity finishes
                // so that Back cannot return to the signed-out trip.
                R.id.menu_drawer_personal_logout -> userService.logout()
                        .subscribeOnMainThread(onCompleted = {
                            startActivity<LoginActivity>()
                            finish()
                        })
                // Builds a prompt for a link; the only action taken on it is logging out and
                // passing the text to LoginActivity under the creepLink extra.
                ADMIN_MENU_ID -> {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle("Invite Code")
                    val input = EditText(this)
                    input.hint = "Creep Link"
                    input.setTextColor(Color.BLACK)
                    alertDialog.setView(input)

                    alertDialog.setPositiveButton("Creep In", { _, _ ->
                        userService.logout()
                                .subscribeOnMainThread(onCompleted = {
                                    // The text is read once the logout is done, not when the
                                    // dialog is built.
                                    startActivity<LoginActivity>("creepLink" to input.textValue)
                                    finish()
                                })
                    })
                    alertDialog.setNegativeButton("Cancel", { _, _ ->
                    })

                    alertDialog.show()
                }
            }

            // Every selection, including ids the when does not handle, closes the drawer and
            // returns true to mark the item as handled.
            drawerLayout.closeDrawers()
            true
        }

        // When the drawer is built later, after the trip-plans count arrives, onPostCreate has
        // already synced with a null toggle, so the new toggle syncs here.
        drawerToggle?.syncState()
    }

    internal fun chooseTrip() {
        if (appFlavor.isTripPlans()) {
            val authService = ServiceLocator.authenticationService
            subscribeOnLifecycle(
                    authService.requireDirectAuthenticatedUser(userId).flatMap {
                        when (it) {
                            DirectAuthenticationStatus.AUTHENTICATED -> Observable.just(true).asVoid()
                            DirectAuthenticationStatus.ENTER_PASSWORD -> showDialogWithPrompt("Enter Password", "Password", "Submit", isPassword = true).flatMap {
                                authService.forceReauthenticate(userId, it)
                            }
                            DirectAuthenticationStatus.CREATE_PASSWORD -> showDialogWithPrompt("Create Password", "New Password", "Submit", isPassword = true).flatMap {
                                userService.createPassword(userId, it)
                            }
                            else -> throw IllegalStateException("Should always return a DirectAuthenticationStatus enum")
                        }
                    },
                    onNext = {
                        startActivity<PersonalTripsActivity>("userId" to userId)
                    },
                    onError = {
                        if (it !is DialogCanceledException) {
                            rootView?.snack("Something went wrong. Check your connection and try again.")
                        }
                    },
                    shouldReportError = {
                        it !is DialogCanceledException
                    })
        } else {
            // Other flavors open the trips screen directly, with no authentication check.
            startActivity<PersonalTripsActivity>("userId" to userId)
        }
    }

    companion object {
        /**
         * Packs the three ids as long extras under the keys userId, tripId and tripUserId.
         */
        fun defaultIntent(context: Context, userId: Long, tripId: Long, tripUserId: Long): Intent {
            return context.intentFor<TripDaysActivity>("userId" to userId, "tripId" to tripId, "tripUserId" to tripUserId)
        }
    }
}
