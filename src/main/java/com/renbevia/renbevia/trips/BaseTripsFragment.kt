package com.renbevia.renbevia.trips

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.uibases.BaseUserFragment
import com.renbevia.renbevia.core.uibases.IBaseUserPresenter
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity

/**
 * One tab of a trips activity: its list of trips, which lets the activity's pull-to-refresh work
 * only while it is scrolled to the top, and opens a trip's days.
 */
abstract class BaseTripsFragment<P : IBaseUserPresenter>(layoutId: Int, recyclerViewId: Int) : BaseUserFragment<P>(layoutId) {

    private val recyclerView: RecyclerView by bindView(recyclerViewId)

    // Built with the fragment, so lists handed over before the view exists are kept.
    internal abstract val adapter: RecyclerView.Adapter<*>

    /**
     * How far the list is scrolled; 0 at the top and while there is no view.
     */
    val scrollOffset: Int
        get() = if (view == null) 0 else recyclerView.computeVerticalScrollOffset()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pull-to-refresh only works while the list is at its top.
                (activity as? TripsActivityCallbacks)?.enableRefreshView(scrollOffset == 0)
            }
        })
    }

    fun startTripDaysActivity(userId: Long, tripId: Long, tripUserId: Long) {
        startActivity(TripDaysActivity.defaultIntent(context!!, userId, tripId, tripUserId))
    }
}
