/*
 * Shows the user's trips in three swipeable tabs, Active, Past and Canceled, each a
 * PersonalTripsFragment fed from one shared list. Lists from the base class arrive through
 * setTrips into cachedTrips, whose setter pushes the whole list to every fragment along with that
 * fragment's mode. That needs all three fragments to exist first, and onCreate assigns them before
 * the base class subscribes in onResume. Pull to refresh calls refresh and is allowed only while
 * the pager is idle and the visible tab's scrollOffset is 0; fragments can also switch it through
 * enableRefreshView.
 */
package com.renbevia.renbevia.trips

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.views.SlidingTabLayout
import kotlin.properties.Delegates

class PersonalTripsActivity : BaseTripsActivity(R.layout.trips_activity), TripsActivityCallbacks {

    private val viewPager: ViewPager by bindView(R.id.trips_activity_viewpager)
    private val slidingTabLayout: SlidingTabLayout by bindView(R.id.trips_activity_slidingtablayout)
    /**
     * Internal rather than private, so code elsewhere in the module can reach it.
     */
    internal val swipeRefresh: SwipeRefreshLayout by bindView(R.id.trips_activity_swiperefresh)

    /**
     * Delegates.notNull throws if read before assignment; these three are assigned in onCreate.
     */
    private var fragment0 by Delegates.notNull<PersonalTripsFragment>()
    private var fragment1 by Delegates.notNull<PersonalTripsFragment>()
    private var fragment2 by Delegates.notNull<PersonalTripsFragment>()

    /**
     * Every assignment, even of the same list, is forwarded to all three fragments; each receives
     * the full list and a mode constant, so any split by mode happens inside the fragment.
     */
    internal var cachedTrips: List<TripReportDisplay> = emptyList()
        set(value) {
            field = value
            fragment0.tripsUpdated(cachedTrips, PersonalTripsFragment.MODE_ACTIVE)
            fragment1.tripsUpdated(cachedTrips, PersonalTripsFragment.MODE_PAST)
            fragment2.tripsUpdated(cachedTrips, PersonalTripsFragment.MODE_CANCELED)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewPager.adapter = TripsViewPager(supportFragmentManager)
        // With three pages and a limit of 3, every page stays attached once created, so swiping
        // between tabs does not destroy their views.
        viewPager.offscreenPageLimit = 3
        slidingTabLayout.setDistributeEvenly(true)
        slidingTabLayout.setViewPager(viewPager)

        // getItem reads these fields, so they must be assigned before the pager first asks for a
        // page. After a restore the pager shows the fragments saved under its tags, so those are kept.
        fun restored(position: Int) = supportFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:$position") as PersonalTripsFragment?
        fragment0 = restored(0) ?: PersonalTripsFragment.newInstance()
        fragment1 = restored(1) ?: PersonalTripsFragment.newInstance()
        fragment2 = restored(2) ?: PersonalTripsFragment.newInstance()

        // The spinner is cleared on the first value the refresh emits.
        swipeRefresh.setOnRefreshListener {
            subscribeOnLifecycle(refresh(),
                onNext = { swipeRefresh.isRefreshing = false }
            )
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // This can only switch refresh off: a drag makes it false, but returning to idle
                // gives false and true, which leaves it false. For example, enabled before a drag,
                // it stays disabled after settling until onPageSelected or enableRefreshView sets
                // it again.
                swipeRefresh.isEnabled = swipeRefresh.isEnabled and (state == ViewPager.SCROLL_STATE_IDLE)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                when (position) {
                    // Refresh is re-enabled only if the newly selected tab reports a scrollOffset
                    // of 0.
                    0 -> swipeRefresh.isEnabled = fragment0.scrollOffset == 0
                    1 -> swipeRefresh.isEnabled = fragment1.scrollOffset == 0
                    2 -> swipeRefresh.isEnabled = fragment2.scrollOffset == 0
                }
            }
        })

        // Reloads once on creation, clearing the spinner the same way a manual pull does.
        subscribeOnLifecycle(refresh(),
            onNext = { swipeRefresh.isRefreshing = false }
        )
    }

    override fun setTrips(trips: List<TripReportDisplay>) {
        cachedTrips = trips
    }

    override fun enableRefreshView(enabled: Boolean) {
        swipeRefresh.isEnabled = enabled
    }

    /**
     * Returns the three field instances rather than creating fragments, so the pager and
     * cachedTrips address the same objects; positions outside 0 to 2 throw.
     */
    private inner class TripsViewPager(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return fragment0
                1 -> return fragment1
                2 -> return fragment2
                else -> throw IllegalStateException("Position can only be 0,1 or 2. Was $position")
            }
        }

        override fun getCount(): Int {
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence {
            when (position) {
                0 -> return "Active"
                1 -> return "Past"
                2 -> return "Canceled"
                else -> throw IllegalStateException("Position should only be 0 1 or 2! Was $position")
            }
        }
    }

}
