/*
 * Shows a trip's itinerary: a collapsing header with the trip image and name, and a
 * pull-to-refresh list whose agent, description and day rows live in TripDaysRecyclerAdapter. The
 * fragment implements TripDaysInteractor, so its presenter pushes display models into the header
 * and adapter and stops the refresh spinner through those callbacks. Loading starts when the view
 * is created and again on each swipe. Outside the Trip Plans flavor a share menu opens a bottom
 * sheet of trip actions. In the Trip Plans flavor the presenter can instead replace this screen
 * with the login activity, at most once per fragment instance.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.openWebPage
import com.renbevia.renbevia.core.extensions.BottomSheetItem
import com.renbevia.renbevia.core.extensions.disableSwipeRefreshWhenScrolled
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.progressDialogTheme
import com.renbevia.renbevia.core.extensions.showBottomSheet
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.uibases.BaseTripFragment
import com.renbevia.renbevia.core.views.DividerItemDecoration
import com.renbevia.renbevia.login.TripPlansLoginActivity
import com.renbevia.renbevia.trip.invite.InviteActivity
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.baseUrl
import com.renbevia.travefycommon.isPersonal
import com.renbevia.travefycommon.isTripPlans
import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout
import org.jetbrains.anko.clipboardManager
import org.jetbrains.anko.startActivity

class TripDaysFragment : BaseTripFragment<TripDaysPresenter>(R.layout.tripdays_fragment),
    TripDaysInteractor {

    private val collapsingToolbarLayout: CollapsingToolbarLayout by bindView(
        R.id.tripdays_fragment_collapsingtoolbarlayout)
    private val appBarLayout: AppBarLayout by bindView(R.id.tripdays_fragment_appbarlayout)
    private val recyclerView: RecyclerView by bindView(R.id.tripdays_fragment_recyclerview)
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(
        R.id.tripdays_fragment_swiperefreshlayout)
    private val imageViewTrip: ImageView by bindView(R.id.tripdays_fragment_imageview_trip)

    /**
     * Built at field initialisation with this fragment as its interactor, so it exists before any
     * lifecycle callback runs.
     */
    override val presenter = TripDaysPresenter(this)

    /**
     * Lazy, so context is first read in onViewCreated, when the fragment is attached; at
     * construction time it would still be null.
     */
    private val adapter: TripDaysRecyclerAdapter by lazy {
        TripDaysRecyclerAdapter(
            context
        )
    }

    // Ensures the login screen is launched only once
    private var pushedToDisabledActivity = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBarLayout.disableSwipeRefreshWhenScrolled(swipeRefreshLayout)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(DividerItemDecoration(activity))
        recyclerView.adapter = adapter
        // A swipe reuses the same presenter load as the first display, so both paths end in
        // endRefresh.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.refresh()
        }
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true)
        // Runs on every view creation, so a view rebuilt after returning from the back stack
        // reloads as well.
        presenter.refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The share item exists only outside Trip Plans, so the bottom-sheet branch below is
        // reachable only in the other flavors.
        if (!appFlavor.isTripPlans()) {
            inflater?.inflate(R.menu.share, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The sheet always has four entries; only the third depends on the flavor.
        return if (item?.itemId == R.id.menu_share) {
            context.showBottomSheet(
                listOf(
                    BottomSheetItem(
                        text = "Edit on Renbevia.com",
                        icon = R.drawable.ic_open_in_browser
                    ) {
                        openWebPage("${baseUrl}plan#/trip/$tripId")
                    },
                    BottomSheetItem(
                        text = "Copy Shareable Link",
                        icon = R.drawable.ic_link
                    ) {
                        presenter.copyShareableLink()
                    },
                    if (appFlavor.isPersonal()) {
                        BottomSheetItem(
                            text = "Copy Invitation Link",
                            icon = R.drawable.ic_copy
                        ) {
                            presenter.copyInviteLink()
                        }
                    } else {
                        BottomSheetItem(
                            text = "Invite to Trip Plans App",
                            icon = R.drawable.ic_smartphone
                        ) {
                            context.startActivity<InviteActivity>()
                        }
                    },
                    BottomSheetItem(
                        text = "Generate a PDF",
                        icon = R.drawable.ic_file
                    ) {
                        // The final true makes the dialog indeterminate. The dialog is handed to
                        // the presenter so that pdfLinkGenerated can dismiss it when the URL
                        // arrives.
                        val dialog = ProgressDialog.show(
                            context.progressDialogTheme(),
                            "Generating PDF",
                            "Please wait…",
                            true
                        )
                        presenter.getPdfLink(dialog)
                    }
                )
            )
            // Returning true marks the share item as handled, so the base class is not consulted.
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun pdfLinkGenerated(url: String, dialog: ProgressDialog) {
        // Dismissed before leaving for the browser, so the spinner is not left showing over this
        // screen.
        dialog.dismiss()
        openWebPage(url)
    }

    override fun copyToClipboard(text: String) {
        context.clipboardManager.text = text
        // view is null once the fragment's view is destroyed; in that case the text is still
        // copied but no snackbar appears.
        view?.snack("Copied to Clipboard.")
    }

    override fun endRefresh() {
        // Also called after the initial load, when no spinner was shown, in which case this has no
        // visible effect.
        swipeRefreshLayout.isRefreshing = false
    }

    override fun startDisabledActivityForMode(
        mode: Int,
        agentName: String?,
        agentEmail: String?,
        agentPhone: String?,
        hostId: Long?,
        tripName: String?
    ): Boolean {
        // In Trip Plans, the first call launches login with the trip and agent extras, finishes
        // the host and sets the flag, returning true. Later calls return true without launching
        // again. In other flavors the flag stays false, so the result is false.
        return if (appFlavor.isTripPlans() && !pushedToDisabledActivity) {
            startActivity(
                Intent(
                    context,
                    TripPlansLoginActivity::class.java
                ).putExtra("userId", userId)
                    .putExtra("mode", mode)
                    .putExtra("agentName", agentName)
                    .putExtra("agentEmail", agentEmail)
                    .putExtra("agentPhone", agentPhone)
                    .putExtra("tripId", tripId)
                    .putExtra("tripUserId", tripUserId)
                    .putExtra("hostId", hostId)
                    .putExtra("tripName", tripName)
            )
            // Finishing removes the trip screen from the back stack, so Back from login cannot
            // return to it.
            activity.finish()
            pushedToDisabledActivity = true
            true
        } else {
            pushedToDisabledActivity
        }
    }

    override fun updateAgentDisplay(agentDisplay: AgentDisplay?) {
        adapter.agent = agentDisplay
    }

    override fun updateTripDescriptionDisplay(tripDescriptionDisplay: TripDescriptionDisplay?) {
        adapter.tripDescription = tripDescriptionDisplay
    }

    override fun updateDaysDisplay(days: List<DayDisplay>) {
        adapter.days = days
    }

    override fun updateTripDisplay(tripDisplay: TripDisplay) {
        // The header image and the collapsing title both come from the same trip model.
        imageViewTrip.loadUrl(tripDisplay.imageUrl)
        collapsingToolbarLayout.title = tripDisplay.name
    }
}
