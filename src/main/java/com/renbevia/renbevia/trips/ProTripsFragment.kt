/*
 * Lists a professional's trips, keeping active or archived ones by mode, and shows the host on
 * trips the user does not host. Host names come through the presenter: each host id is requested
 * once per adapter, and loadedOtherUser stores the name and redraws all rows. Host images are
 * fetched again on every bind from the user service and handed to HostImageLoader with the row's
 * holder.
 */
package com.renbevia.renbevia.trips

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import com.renbevia.travefycommon.extensions.UTC
import com.renbevia.travefycommon.extensions.renbeviaTimeAgo
import java.text.DateFormat

/**
 * One tab of ProTripsActivity. Both tabs get the same list, and each keeps the trips of the mode
 * it is given: active or archived.
 */
class ProTripsFragment : BaseTripsFragment<ProTripsPresenter>(R.layout.protrips_fragment, R.id.protrips_fragment_recyclerview), ProTripsInteractor {

    companion object {
        const val MODE_ACTIVE = 0
        const val MODE_ARCHIVED = 1

        fun newInstance() = ProTripsFragment()
    }

    // Public, so the click listener class can reach the presenter through the adapter.
    public override val presenter = ProTripsPresenter(this)

    override val adapter = ProTripsAdapter(this)

    fun tripsUpdated(trips: List<TripReportDisplay>, mode: Int) {
        // Unknown modes behave like MODE_ACTIVE.
        adapter.trips = trips.filter { if (mode == MODE_ARCHIVED) it.isArchived else !it.isArchived }
    }

    override fun loadedOtherUser(userId: Long, userName: String?) {
        // A null name is stored too, so the row shows empty text.
        adapter.hostNames[userId] = userName
        adapter.notifyDataSetChanged()
    }

    internal class ProTripsAdapter(val fragment: ProTripsFragment) : RecyclerView.Adapter<ProTripReportViewHolder>() {

        /**
         * UTC, so a stored date shows the same day on any device.
         */
        private val dateFormatter: DateFormat by lazy { DateFormat.getDateInstance(DateFormat.MEDIUM).UTC() }

        var trips: List<TripReportDisplay> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        // Host names, filled as the hosts load.
        val hostNames = hashMapOf<Long, String?>()
        // Hosts already asked for, so each one is loaded only once.
        private val requestedHostIds = hashSetOf<Long>()

        override fun getItemCount() = trips.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ProTripReportViewHolder(parent.inflate(R.layout.protrips_trip_listitem) as ViewGroup)

        override fun onBindViewHolder(holder: ProTripReportViewHolder, position: Int) {
            val report = trips[position]

            holder.textViewName.text = report.name
            // Both dates give start - end, one gives that date alone, and none gives empty text.
            holder.textViewDate.text = listOfNotNull(report.dateStart, report.dateEnd)
                    .joinToString(" - ") { dateFormatter.format(it) }
            holder.textViewActivity.text = report.lastActivity.renbeviaTimeAgo()
            holder.imageViewTrip.loadUrl(report.imageUrl)

            // The host is shown only on trips the user does not host.
            val notHost = NotHostCheck(report, this, position)
            holder.imageViewHost.toVisibleOrGone(notHost)
            holder.textViewPeople.toVisibleOrGone(notHost)
            val hostId = report.hostId
            if (notHost() && hostId != null) {
                // Empty until the host's name has loaded.
                holder.textViewPeople.text = hostNames[hostId]
                // Clears the image a recycled row may still show before the new one loads.
                holder.imageViewHost.setImageDrawable(null)
                ServiceLocator.userService.getUserAsync(hostId)
                        .map(UserImageUrlMapper)
                        .subscribeOnMainThread(HostImageLoader(holder))
                // add returns true only the first time an id is seen, so each host is loaded once.
                if (requestedHostIds.add(hostId)) {
                    fragment.presenter.loadUser(hostId)
                }
            }

            holder.itemView.setOnClickListener(ReportClickListener(report, this, position))
        }
    }
}
