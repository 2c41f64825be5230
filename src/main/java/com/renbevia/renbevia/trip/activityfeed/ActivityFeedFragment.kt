/*
 * A trip fragment that lists feed events and supports pull-to-refresh. It implements the
 * interactor, so its presenter can push events, the last-seen timestamp and the end of a refresh
 * into it. A refresh runs once after the view is created and again on each pull. Everything the
 * presenter sends is passed to the adapter, which redraws the list.
 */
package com.renbevia.renbevia.trip.activityfeed

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.uibases.BaseTripFragment
import com.renbevia.renbevia.core.views.DividerItemDecoration

class ActivityFeedFragment : BaseTripFragment<ActivityFeedPresenter>(
    R.layout.activityfeed_fragment), ActivityFeedInteractor {
    private val recyclerView: RecyclerView by bindView(R.id.activityfeed_fragment_recyclerview)
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.activityfeed_fragment_swiperefreshlayout)

    override val presenter = ActivityFeedPresenter(this)

    private val adapter = ActivityFeedAdapter()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.run {
            layoutManager = LinearLayoutManager(this@ActivityFeedFragment.context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(this@ActivityFeedFragment.context))
            adapter = this@ActivityFeedFragment.adapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Pull-to-refresh is enabled only at scroll offset 0, so scrolling back up
                    // inside the list is not taken as a refresh. A null recyclerView gives false,
                    // which disables refresh.
                    swipeRefreshLayout.isEnabled = recyclerView?.computeVerticalScrollOffset() == 0
                }
            })
        }

        swipeRefreshLayout.setOnRefreshListener { presenter.refresh() }
        // Loads the feed once right after setup, without waiting for a pull.
        presenter.refresh()
    }

    override fun updateMostRecentlySeenActivityAtLaunch(
            mostRecentlySeenActivityAtLaunch: Long?) {
        adapter.mostRecentlySeenActivityAtLaunch = mostRecentlySeenActivityAtLaunch
    }

    override fun updateEvents(events: List<ActivityFeedEventDisplay>) {
        adapter.events = events
    }

    override fun endRefresh() {
        // Clears the refreshing indicator when the interactor reports that a refresh has ended.
        swipeRefreshLayout.isRefreshing = false
    }
}
