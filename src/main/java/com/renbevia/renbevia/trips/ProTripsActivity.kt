/*
 * Shows the user's trips in a two-page pager, with active trips on page 0 and archived trips on
 * page 1, plus swipe-to-refresh, a search box, a sort menu and a navigation drawer. Every trip
 * list goes through the allTrips setter, which keeps the full list, filters it by the search query
 * and sorts it. The result is then written to filteredTrips, whose setter passes it to both page
 * fragments. Both fragment fields must be assigned in onCreate before any allTrips write, because
 * that path reads them.
 */
package com.renbevia.renbevia.trips

import android.content.res.Configuration
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.MenuItemCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.view.SupportMenuInflater
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.mikhaellopez.circularimageview.CircularImageView
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.PushService
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.views.SlidingTabLayout
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.travefycommon.extensions.add
import hotchemi.android.rate.AppRate
import io.intercom.android.sdk.Intercom
import org.jetbrains.anko.startActivity
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class ProTripsActivity : BaseTripsActivity(R.layout.protrips_activity) {

    // region Properties

    private var fragment0: ProTripsFragment by Delegates.notNull()
    /**
     * The filteredTrips setter and the page listener read both fragments, so a read before
     * onCreate assigns them throws.
     */
    private var fragment1: ProTripsFragment by Delegates.notNull()
    private val viewPager by bindView<ViewPager>(R.id.protrips_activity_viewpager)
    private val slidingTabLayout by bindView<SlidingTabLayout>(R.id.protrips_activity_slidingtablayout)
    /**
     * Enabled or disabled by the page listener, by enableRefreshView and by scroll position; the
     * refresh spinner is cleared when a refresh emits.
     */
    val swipeRefresh: SwipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.protrips_activity_swiperefresh)
    val drawerLayout: DrawerLayout by bindView<DrawerLayout>(R.id.protrips_activity_drawer)
    private val navigationView: NavigationView by bindView(R.id.protrips_activity_navigationview)
    /**
     * Stays null until setupDrawer runs, which is why the lifecycle callbacks below use safe
     * calls.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Stays null until the options menu is built; while it is null the allTrips filter keeps every
     * trip.
     */
    private var searchView: SearchView? = null

    private val pushService: PushService = ServiceLocator.pushService

    // endregion Properties

    // region Activity overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewPager.adapter = TripsViewPager(supportFragmentManager)
        // With only two pages, a limit of 3 keeps both fragments alive, so tripsUpdated always
        // reaches a live fragment.
        viewPager.offscreenPageLimit = 3
        slidingTabLayout.setDistributeEvenly(true)
        slidingTabLayout.setViewPager(viewPager)

        // deliver intercom push messages
        Intercom.client().handlePushMessage()

        // The adapter set earlier only calls getItem during a later layout pass. These must be
        // assigned before then, and before any allTrips write, or the notNull delegates throw.
        // After a restore the pager shows the fragments saved under its tags, so those are kept.
        fun restored(position: Int) = supportFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:$position") as ProTripsFragment?
        fragment0 = restored(0) ?: ProTripsFragment.newInstance()
        fragment1 = restored(1) ?: ProTripsFragment.newInstance()

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Each pull runs the inherited refresh, and the spinner is hidden on the first
                // emitted value.
                subscribeOnLifecycle(refresh(),
                        onNext = { swipeRefresh.isRefreshing = false })
            }
        })

        AppRate.showRateDialogIfMeetsConditions(this)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                when(position) {
                    // Pull-to-refresh is allowed only when the newly selected page is scrolled to
                    // its top, so it does not fight the list's own scrolling.
                    0 -> swipeRefresh.isEnabled = fragment0.scrollOffset == 0
                    1 -> swipeRefresh.isEnabled = fragment1.scrollOffset == 0
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Any drag or settle turns refresh off, and because of the AND, reaching idle
                // never turns it back on; only onPageSelected or enableRefreshView can do that.
                swipeRefresh.isEnabled = swipeRefresh.isEnabled && state == ViewPager.SCROLL_STATE_IDLE
            }
        })

        // Starts the first load as soon as the activity is created, without waiting for a pull.
        subscribeOnLifecycle(refresh(),
                onNext = { swipeRefresh.isRefreshing = false })

        setupDrawer()

        pushService.registerIfNecessary()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Run after the activity state is restored so the toggle icon matches whether the drawer
        // is open.
        drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflating through a themed wrapper applies the menu style to the toolbar items and the
        // search view.
        val context = ContextThemeWrapper(this, R.style.RenbeviaTheme_ProTrips_Menu)
        SupportMenuInflater(context).inflate(R.menu.protrips, menu)

        // initialize the search
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.menu_protrips_search)) as SearchView
        searchView?.setQueryHint("Search for a trip…")
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?) = true

            override fun onQueryTextChange(newText: String?): Boolean {
                // The self-assignment re-runs the allTrips setter, which reads the current query
                // straight from searchView, so newText itself is not used.
                allTrips = allTrips
                return true
            }

        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_protrips_sort_activedate -> setSort(Sort.ACTIVE)
            R.id.menu_protrips_sort_created -> setSort(Sort.CREATED)
            R.id.menu_protrips_sort_startdate -> setSort(Sort.START_DATE)
            R.id.menu_protrips_sort_name -> setSort(Sort.NAME)
        }
        // Sort items are handled but still fall through to the superclass, which decides the
        // returned value.
        return super.onOptionsItemSelected(item)
    }

    // endregion Activity overrides

    // region BaseTripsActivity overrides

    override fun setTrips(trips: List<TripReportDisplay>) {
        // Only the raw list is stored here; the allTrips setter does the filtering, the sorting
        // and the fragment updates.
        allTrips = trips
    }

    override fun enableRefreshView(enabled: Boolean) {
        swipeRefresh.isEnabled = enabled
    }

    // endregion BaseTripsActivity overrides

    // region Implementation

    private inner class TripsViewPager(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        /**
         * Returns the activity's own instances rather than creating new ones, so filteredTrips
         * updates reach the fragments that are actually shown.
         */
        override fun getItem(position: Int) = when (position) {
            0 -> fragment0
            1 -> fragment1
            else -> throw IllegalStateException("Position can only be 0,1 or 2. Was " + position)
        }

        /**
         * Getting the count and titles right matters because any other position makes both lookups
         * throw.
         */
        override fun getCount() = 2

        override fun getPageTitle(position: Int) = when (position) {
            0 -> "ACTIVE TRIPS"
            1 -> "ARCHIVED TRIPS"
            else -> throw IllegalStateException("Position should only be 0 1 or 2! Was " + position)
        }
    }

    private fun setupDrawer() {
        // The drawer header is the first header view of the navigation view, and all three profile
        // views are looked up in it.
        val profileName = navigationView.getHeaderView(0).findViewById(R.id.drawer_header_textview_name) as TextView
        val profileEmail = navigationView.getHeaderView(0).findViewById(R.id.drawer_header_textview_email) as TextView
        val profileImage = navigationView.getHeaderView(0).findViewById(R.id.drawer_header_imageview) as CircularImageView

        // show user data
        subscribeOnLifecycle(userService.monitorUserAsync(userId),
                onNext = { user ->
                    profileEmail.text = user?.username
                    profileName.text = user?.fullName
                    profileImage.loadUrl(user?.imageUrl)
                })

        // configure drawer
        drawerToggle = ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.app_name,
                R.string.app_name)

        // The toggle must receive drawer events to animate the hamburger icon as the drawer
        // slides.
        drawerLayout.addDrawerListener(drawerToggle!!)
        supportActionBar?.setHomeButtonEnabled(true)

        navigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.menu_drawer_pro_feedback -> Intercom.client().displayConversationsList()
                    R.id.menu_drawer_pro_logout -> {
                        // The login screen is opened only after logout completes, and finish
                        // removes this screen so Back cannot return to it.
                        userService.logout()
                                .subscribeOnMainThread(onCompleted = {
                                    startActivity<LoginActivity>()
                                    finish()
                                })
                    }
                }
                // Any selection closes the drawer, including items this listener does not handle.
                drawerLayout.closeDrawers()
                return true
            }
        })
    }

    private fun setSort(sort: Sort) {
        this.sort = sort
        // Reassigning the stored list re-sorts it with the new order and pushes the result to both
        // pages.
        allTrips = allTrips
    }

    private enum class Sort {
        ACTIVE,
        CREATED,
        START_DATE,
        NAME
    }

    internal var allTrips: List<TripReportDisplay> = emptyList()
        set(value) {
            // The unfiltered list is kept so that later query or sort changes start again from
            // every trip.
            field = value
            // keep only trips whose name matches the current search query
            val filtered = value.filterTo(ArrayList()) { trip ->
                searchView?.let { searchView ->
                    trip.name?.contains(searchView.query, true) == true
                } ?: true
            }
            filteredTrips = when (sort) {
                // ACTIVE sorts by lastActivityFeedEventId, highest first; CREATED sorts by id,
                // highest first; START_DATE sorts oldest first, with a missing date counted as
                // 10000 days before now so undated trips come first; NAME sorts ascending, with
                // null names first.
                Sort.ACTIVE -> filtered.sortedByDescending { it.lastActivityFeedEventId }
                Sort.CREATED -> filtered.sortedWith(Comparator { trip1, trip2 -> trip2.id.compareTo(trip1.id) })
                Sort.START_DATE -> filtered.sortedWith(Comparator { trip1, trip2 -> (trip1.dateStart ?: Date().add(-10000, TimeUnit.DAYS)).compareTo(trip2.dateStart ?: Date().add(-10000, TimeUnit.DAYS)) })
                Sort.NAME -> filtered.sortedBy { it.name }
            }
        }

    /**
     * The property initializers do not call the setter, so declaring this after allTrips causes no
     * problem; ACTIVE is the default order.
     */
    private var sort = Sort.ACTIVE

    internal var filteredTrips: List<TripReportDisplay> = emptyList()
        set(value) {
            field = value
            // Both fragments receive the same sorted list, and each is told which mode it shows,
            // active or archived.
            fragment0.tripsUpdated(value, ProTripsFragment.MODE_ACTIVE)
            fragment1.tripsUpdated(value, ProTripsFragment.MODE_ARCHIVED)
        }

    // endregion Implementation
}
