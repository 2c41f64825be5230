package com.renbevia.renbevia.trips

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import com.renbevia.travefycommon.extensions.UTC
import com.renbevia.travefycommon.extensions.add
import com.renbevia.travefycommon.extensions.renbeviaTimeAgo
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * One tab of PersonalTripsActivity. The activity hands every list to all three tabs, and each one
 * keeps the trips of the mode it is given: active, past or canceled.
 */
class PersonalTripsFragment : BaseTripsFragment<PersonalTripsPresenter>(R.layout.trips_fragment, R.id.trips_fragment_recyclerview), TripsInteractor {

    companion object {
        const val MODE_ACTIVE = 0
        const val MODE_PAST = 1
        const val MODE_CANCELED = 2

        fun newInstance() = PersonalTripsFragment()
    }

    // Public, so the click listener class can reach the presenter through the adapter.
    public override val presenter = PersonalTripsPresenter(this)

    override val adapter = TripsAdapter(this)

    /**
     * Keeps the trips of the given mode. A trip counts as past once its end date is more than a
     * day ago; canceled trips only show under MODE_CANCELED.
     */
    fun tripsUpdated(trips: List<TripReportDisplay>, mode: Int) {
        val pastBefore = Date().add(-1, TimeUnit.DAYS)
        adapter.trips = trips.filter {
            when (mode) {
                MODE_CANCELED -> it.isCanceled
                MODE_PAST -> !it.isCanceled && it.dateEnd?.before(pastBefore) == true
                else -> !it.isCanceled && it.dateEnd?.before(pastBefore) != true
            }
        }
    }

    override fun loadedCurrentUserImageUrl(imageUrl: String?) {
        adapter.currentUserImageUrl = imageUrl
    }

    override fun loadedOtherUser(user: User?) {
        val id = user?.id ?: return
        adapter.otherUserImageUrls[id] = user.imageUrl
        adapter.notifyDataSetChanged()
    }

    internal class TripsAdapter(val fragment: PersonalTripsFragment) : RecyclerView.Adapter<TripReportViewHolder>() {

        private val dateFormatter: DateFormat by lazy { DateFormat.getDateInstance(DateFormat.MEDIUM).UTC() }

        var trips: List<TripReportDisplay> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var currentUserImageUrl: String? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        // Image URLs of the other travellers, filled as their users load.
        val otherUserImageUrls = hashMapOf<Long, String?>()
        // Users already asked for, so each one is loaded only once.
        private val requestedUserIds = hashSetOf<Long>()

        override fun getItemCount() = trips.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                TripReportViewHolder(parent.inflate(R.layout.trips_trip_listitem) as ViewGroup)

        override fun onBindViewHolder(holder: TripReportViewHolder, position: Int) {
            val report = trips[position]

            holder.textViewName.text = report.name
            holder.textViewDate.text = listOfNotNull(report.dateStart, report.dateEnd)
                    .joinToString(" - ") { dateFormatter.format(it) }
            holder.textViewTimeAgo.text = report.lastActivity.renbeviaTimeAgo()
            holder.imageViewBackground.loadUrl(report.imageUrl)
            holder.imageViewUser.loadUrl(currentUserImageUrl)

            // The first other travellers get an avatar each; the rest are counted in the text.
            holder.imageViewPeople.forEachIndexed { i, imageView ->
                val otherUserId = report.otherUserIds.getOrNull(i)
                if (otherUserId == null) {
                    imageView.toGone()
                } else {
                    imageView.toVisible()
                    imageView.loadUrl(otherUserImageUrls[otherUserId])
                    if (requestedUserIds.add(otherUserId)) {
                        fragment.presenter.loadUser(otherUserId)
                    }
                }
            }
            val morePeople = report.otherUserIds.size - holder.imageViewPeople.size
            holder.textViewPeople.text = "+$morePeople"
            holder.textViewPeople.toVisibleOrGone { morePeople > 0 }

            holder.itemView.setOnClickListener(TripReportClickListener(report, this, position))
        }
    }
}
