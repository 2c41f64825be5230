/*
 * Shows the entry screen for trip-plan builds of the app and decides how a traveller reaches a
 * trip. onCreate picks a path from the launching intent. A link whose path contains "rsvp-agent"
 * signs in straight away with the first UUID found in it. Otherwise an Int "mode" extra chooses
 * between asking for an invite code and a waiting state for a trip that can't be shown yet. In
 * that waiting state, loginWithInviteCode is not used; instead monitorThingsThatMatter watches the
 * host and trip until launchTripIfWeCan can open TripDaysActivity. Every route to a trip ends with
 * finish(), so this screen leaves the back stack.
 */
package com.renbevia.renbevia.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.renbevia.repositoriesimpl.models.PublishingStatus
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.AuthenticationService
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.rootView
import com.renbevia.renbevia.core.extensions.progressDialogTheme
import com.renbevia.renbevia.core.extensions.showDialogWithPrompt
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.openWebPage
import com.renbevia.renbevia.core.uibases.BaseActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.travefycommon.AppFlavor
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.baseUrl
import com.renbevia.travefycommon.extensions.extractUUIDs
import com.renbevia.travefycommon.extensions.safeSubscribe
import org.jetbrains.anko.startActivity

/**
 * Both the message and the branding are set once in onCreate, and the same intent extras are read
 * again later by the click handlers and the helpers. Changing an extra's name means changing every
 * read of it.
 */
class TripPlansLoginActivity : BaseActivity(R.layout.tripplans_activity) {
    override var translucentStatusBar = true

    /**
     * The three services are taken from ServiceLocator when the activity is constructed and are
     * shared by every method below.
     */
    private val authService: AuthenticationService = ServiceLocator.authenticationService
    private val tripService: TripService = ServiceLocator.tripService
    private val userService: UserService = ServiceLocator.userService

    /**
     * Views are bound by id from the tripplans_activity layout. Labels and visibility set here
     * override the layout's defaults.
     */
    private val textViewMessage: TextView by bindView(R.id.tripplans_activity_textview)
    private val buttonEnterCode: Button by bindView(R.id.tripplans_activity_button_invitecode)
    private val imageViewMain: ImageView by bindView(R.id.tripplans_activity_imageview_main)
    private val buttonSwitchTrip: Button by bindView(R.id.tripplans_activity_button_switchtrip)
    private val buttonLogin: Button by bindView(R.id.tripplans_activity_button_login)

    private val textViewTripPlans: TextView by bindView(R.id.tripplans_activity_textview_tripplans)
    private val textViewWelcome: TextView by bindView(R.id.tripplans_activity_textview_welcome)

    /**
     * These values are passed in the "mode" Int extra. The value -1 is reserved to mean the extra
     * is missing, so no mode may use it.
     */
    companion object {
        const val MODE_NO_TRIP = 0
        const val MODE_AGENT_DISABLED = 1
        const val MODE_TRIP_UNPUBLISHED = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The "rsvp-agent" path segment is the same one openInWeb appends to the invite code. A
        // link from an advisor's email therefore lands here rather than in the mode branch.
        val isAgentEmailUri = intent?.data?.path?.contains("rsvp-agent") == true
        if (isAgentEmailUri) {
            val message = "To view your trip, tap on the link in the email that your travel advisor sent to you."
            textViewMessage.text = message
            // Only the first UUID in the path is used. If the path holds none, the message stays
            // on screen and the user can enter a code by hand.
            val uuids = intent?.data?.path?.extractUUIDs() ?: listOf()
            if (uuids.size > 0) {
                loginWithInviteCode(uuids[0])
            }
        } else {
            // Apart from an agent link, every launch must carry a mode. A missing extra fails fast
            // instead of showing a half-set-up screen.
            val mode = intent.getIntExtra("mode", -1)
            if (mode == -1) throw IllegalStateException("TripPlansLoginActivity requires an Int extra named mode")

            // Several flavors get their own wording. Every other flavor falls back to the generic
            // message.
            if (mode == MODE_NO_TRIP) {
                when (appFlavor) {
                    AppFlavor.AUSTRAL_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_austral)
                    }
                    AppFlavor.PHONE_A_FLIGHT_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_phoneaflight)
                    }
                    AppFlavor.TRAVEL_2_LEARN_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_travel2learn)
                    }
                    AppFlavor.ELITE_STATUS_GROUP_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_elitestatusgroup)
                    }
                    AppFlavor.ALLE_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_alle)
                    }
                    AppFlavor.PREMIER_IRISH_GOLF_TOURS_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_premier_irish_golf_tours)
                    }
                    AppFlavor.CUEMBA_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_cuemba)
                    }
                    AppFlavor.COCHA_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_cocha)
                    }
                    AppFlavor.DARE_TO_EXPLORE_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_daretoexplore)
                    }
                    AppFlavor.RWW_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_rww)
                    }
                    AppFlavor.TRAVSTORE_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_travstore)
                    }
                    AppFlavor.UP_IN_THE_AIR_LIFE_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_upintheairlife)
                    }
                    AppFlavor.TRAVEL_OREGON_TRIP_PLANS -> {
                        textViewMessage.setText(R.string.tripplans_activity_message_traveloregon)
                    }
                    else -> {
                        textViewMessage.setText(R.string.tripplans_activity_message)
                    }
                }

                // With no trip there is nothing to switch away from, so only the code and login
                // buttons stay visible.
                buttonSwitchTrip.toGone()
            } else if (mode == MODE_AGENT_DISABLED || mode == MODE_TRIP_UNPUBLISHED) {
                // The enter-code button is reused here. Its label must match the action chosen for
                // the same mode in the click handler below.
                buttonEnterCode.text = if (mode == MODE_TRIP_UNPUBLISHED) "Refresh" else "Open in Web"
                textViewMessage.text = getDisabledMessage(intent, mode)
                // Linkify turns the advisor's email and phone in the disabled message into
                // tappable links.
                Linkify.addLinks(textViewMessage, Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)

                // The host and trip subscriptions are set up before the refresh requests are sent.
                // If either condition is already met, launchTripIfWeCan may open the trip without
                // any tap.
                monitorThingsThatMatter()
                refreshThingsThatMatter()

                // The user already has a trip, so the plain login route is hidden in both waiting
                // modes.
                buttonLogin.toGone()
            }

        }

        // Branding runs for every launch, agent links included. Branded flavors swap the main
        // image and hide both headline texts. Any flavor not listed keeps the layout as it is.
        when (appFlavor) {
            AppFlavor.AUSTRAL_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_austral)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.PHONE_A_FLIGHT_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_phoneaflight)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.TRAVEL_2_LEARN_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_travel2learn)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.ROUTES_TRAVEL_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_routestravel)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.OWT_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_owt)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.ELITE_STATUS_GROUP_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_elitestatusgroup)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.ALLE_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_alle)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.PREMIER_IRISH_GOLF_TOURS_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_premier_irish_golf_tours)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.CUEMBA_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_cuemba)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.COCHA_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_cocha)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.DARE_TO_EXPLORE_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_daretoexplore)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.RWW_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_rww)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.TRAVSTORE_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_travstore)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.UP_IN_THE_AIR_LIFE_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_upintheairlife)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            AppFlavor.TRAVEL_OREGON_TRIP_PLANS -> {
                imageViewMain.setImageResource(R.drawable.ic_event_group_traveloregon)
                textViewWelcome.toGone()
                textViewTripPlans.toGone()
            }
            else -> {}
        }

        buttonEnterCode.setOnClickListener {
            // The mode is read again at click time. This keeps the button's action matched to the
            // label chosen in onCreate: MODE_NO_TRIP prompts for a code, MODE_AGENT_DISABLED opens
            // the web page, MODE_TRIP_UNPUBLISHED refreshes. An agent link, which has no mode,
            // keeps the layout's label and prompts for a code.
            val mode = intent.getIntExtra("mode", if (isAgentEmailUri) MODE_NO_TRIP else -1)
            if (mode == -1) throw IllegalStateException("TripPlansLoginActivity requires an Int extra named mode")

            if (mode == MODE_NO_TRIP) {
                buttonTappedInviteCode()
            } else if (mode == MODE_AGENT_DISABLED) {
                openInWeb()
            } else if (mode == MODE_TRIP_UNPUBLISHED) {
                refreshThingsThatMatter()
            }
        }
        // Logs out, then reopens this activity in MODE_NO_TRIP. The new screen is started only
        // after logout emits, and finish() removes the current one.
        buttonSwitchTrip.setOnClickListener {
            subscribeOnLifecycle(
                ServiceLocator.userService.logout()
            ) {
                startActivity<TripPlansLoginActivity>("mode" to MODE_NO_TRIP)
                finish()
            }
        }
        // Hands off to the normal login screen and drops this one from the back stack.
        buttonLogin.setOnClickListener {
            startActivity<LoginActivity>()
            finish()
        }
    }

    /**
     * Builds the body text for the two waiting modes from optional string extras. For
     * MODE_AGENT_DISABLED, a present phone adds a line "or" and then the number after the email.
     * With no phone extra, the text ends at the email. For MODE_TRIP_UNPUBLISHED, only the trip
     * name is used.
     */
    private fun getDisabledMessage(intent: Intent, mode: Int): String {
        val agentName = intent.getStringExtra("agentName")
        val agentEmail = intent.getStringExtra("agentEmail")
        val agentPhone = intent.getStringExtra("agentPhone")
        val tripName = intent.getStringExtra("tripName")

        if (mode == MODE_AGENT_DISABLED) {
            return "$agentName is working on this itinerary. Check back soon for updates or contact " +
                    "$agentName at\n$agentEmail" +
                    (agentPhone?.let { "\nor\n$it" } ?: "")
        } else if (mode == MODE_TRIP_UNPUBLISHED) {
            return "$tripName can't be viewed in this app"
        }

        // Any other mode gets an empty message.
        return ""
    }

    /**
     * Loads the trip only to read its open invite code and build the web address
     * baseUrl/code/rsvp-agent.
     */
    private fun openInWeb() {
        val tripId = intent.getLongExtra("tripId", -1)
        if (tripId == -1L) throw IllegalStateException("tripId is missing for mode that requires it.")

        // take(1) opens the page once, even if the monitored trip emits again later.
        subscribeOnLifecycle(tripService.monitorTripAsync(tripId).take(1)) { trip ->
            openWebPage("$baseUrl/${trip?.openInviteCode}/rsvp-agent")
        }
    }

    private fun buttonTappedInviteCode() {
        // The prompt's result is scanned for UUIDs, so pasted text that has extra words around the
        // code still works. Only the first UUID is used.
        subscribeOnLifecycle(showDialogWithPrompt("Invite Code", "cac6a2be-f816-4481-a39d-487bfabbe78e", "View Trip")) { uuid ->
            val uuids = uuid.extractUUIDs()
            if (uuids.size > 0) {
                loginWithInviteCode(uuids[0])
            } else {
                (rootView ?: return@subscribeOnLifecycle).snack("Couldn't find valid login code. Try copy pasting it from the email.")
            }
        }
    }

    /**
     * Exchanges an invite code for a session and opens that trip. Any current user is logged out
     * first, so the code's account replaces the current one.
     */
    private fun loginWithInviteCode(uuid: String) {
        // Bundles the three ids that TripDaysActivity.defaultIntent needs, so they pass through
        // the chain as one value.
        data class Ids(
            val userId: Long,
            val tripId: Long,
            val tripUserId: Long
        )

        // The dialog is shown before the chain starts. The error callback and the final callback
        // both dismiss it; the success path finishes the activity.
        val progressDialog = ProgressDialog.show(progressDialogTheme(), null, "Signing you in to your trip")

        // The steps run in order: logout, then login with the code, then a lookup of the trip-user
        // id. The login result is a pair with the user first and the trip second. Note that
        // getTripUserIdAsync takes the trip id before the user id.
        subscribeOnLifecycle(
            userService.logout().flatMap {
                authService.loginInviteCode(uuid)
            }.flatMap { d ->
                tripService.getTripUserIdAsync(d.second.id!!, d.first.id!!).map {
                    Ids(userId = d.first.id!!, tripId = d.second.id!!, tripUserId = it)
                }
            },
            { ids ->
                val intent = TripDaysActivity.defaultIntent(this, ids.userId, ids.tripId, ids.tripUserId)
                // NEW_TASK together with CLEAR_TASK makes TripDaysActivity the root of a fresh
                // task, so Back cannot return to this login screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            },
            {
                rootView?.snack("Failed to sign in. Make sure your invite code was correct.")
                progressDialog.dismiss()
            },
            { progressDialog.dismiss() }
        )
    }

    /**
     * The host and trip streams arrive independently. Each lambda stores its latest value in the
     * shared local variables and then rechecks both. Because of this, the trip opens as soon as
     * both conditions hold, whichever stream emits last.
     */
    private fun monitorThingsThatMatter() {
        val userId = intent.getLongExtra("userId", -1)
        val tripId = intent.getLongExtra("tripId", -1)
        val hostId = intent.getLongExtra("hostId", -1)
        val tripUserId = intent.getLongExtra("tripUserId", -1)

        // userId is not part of this check, so it reaches TripDaysActivity even when it is -1.
        if (tripId == -1L || hostId == -1L || tripUserId == -1L) throw IllegalStateException("tripId hostId or tripUserId missing for mode that requires it.")

        // The lambdas capture these variables, so each callback sees the other stream's most
        // recent value, or null if that stream has not emitted yet.
        var host: User? = null
        var trip: Trip? = null

        subscribeOnLifecycle(userService.monitorUserAsync(hostId)) {
            host = it
            launchTripIfWeCan(userId, trip, host, tripId, tripUserId)
        }
        subscribeOnLifecycle(tripService.monitorTripAsync(tripId)) {
            trip = it
            launchTripIfWeCan(userId, trip, host, tripId, tripUserId)
        }
    }

    /**
     * Asks both services to reload the host and the trip. The results are not used here. The
     * Refresh button calls this again for MODE_TRIP_UNPUBLISHED.
     */
    private fun refreshThingsThatMatter() {
        val tripId = intent.getLongExtra("tripId", -1)
        val hostId = intent.getLongExtra("hostId", -1)
        val tripUserId = intent.getLongExtra("tripUserId", -1)

        // The same three extras as monitorThingsThatMatter are required, since both are called for
        // the same modes.
        if (tripId == -1L || hostId == -1L || tripUserId == -1L) throw IllegalStateException("tripId hostId or tripUserId missing for mode that requires it.")

        userService.refreshUser(hostId).safeSubscribe()
        tripService.refreshTrip(tripId).safeSubscribe()
    }

    // Opens the trip once the host has native apps and the trip is published.
    private fun launchTripIfWeCan(userId: Long, trip: Trip?, host: User?, tripId: Long, tripUserId: Long) {
        // A null host, a null trip, a missing subscription profile or any other publishing status
        // leaves the screen as it is until the next emission.
        if (host?.subscriptionProfile?.getHasNativeApps() == true && trip?.publishingStatus == PublishingStatus.PUBLISHED.value) {
            // Unlike loginWithInviteCode, no task flags are set here. Only this activity is
            // finished.
            startActivity(TripDaysActivity.defaultIntent(this, userId, tripId, tripUserId))
            finish()
        }
    }
}
