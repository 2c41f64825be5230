package com.renbevia.renbevia.trip.itinerary.idea

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.renbevia.repositoriesimpl.models.IdeaDetailSource
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.canMakeCalls
import com.renbevia.renbevia.core.callPhone
import com.renbevia.renbevia.core.openWebPage
import com.renbevia.renbevia.core.extensions.FromHtmlCompat
import com.renbevia.renbevia.core.extensions.inflateIfNeeded
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import com.renbevia.renbevia.core.uibases.BaseActivity
import com.renbevia.renbevia.core.uibases.BaseTripFragment
import com.renbevia.renbevia.core.views.ScrollLockMapView
import com.renbevia.renbevia.core.views.ScrollLockMapViewCallbacks

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout

internal class TripIdeaFragment : BaseTripFragment<TripIdeaPresenter>(R.layout.tripidea_fragment),
        AppBarLayout.OnOffsetChangedListener, ScrollLockMapViewCallbacks, TripIdeaInteractor {
    override val presenter = TripIdeaPresenter(this)

    var appBarCurrentOffset = 0

    val refreshLayout: SwipeRefreshLayout by bindView(R.id.tripidea_fragment_swiperefreshlayout)
    val appBarLayout: AppBarLayout by bindView(R.id.tripidea_fragment_header_appbarlayout)
    val scrollView: NestedScrollView by bindView(R.id.tripidea_fragment_scrollview)
    val collapsingToolbarLayout: CollapsingToolbarLayout by bindView(R.id.tripidea_fragment_header_collapsingtoolbarlayout)
    val headerToolbar: Toolbar by bindView(R.id.tripidea_fragment_header_toolbar)
    val headerImageView: ImageView by bindView(R.id.tripidea_fragment_header_imageview)
    val buttonsLayout: LinearLayout by bindView(R.id.tripidea_fragment_buttons_layout)
    val buttonsMaps: Button by bindView(R.id.tripidea_fragment_buttons_maps)
    val buttonsCall: Button by bindView(R.id.tripidea_fragment_buttons_call)
    val buttonsWebsite: Button by bindView(R.id.tripidea_fragment_buttons_website)
    val map: ScrollLockMapView by bindView(R.id.tripidea_fragment_mapview)
    val attributeAddress: AttributeRow by bindView(R.id.tripidea_fragment_attribute_address)
    val attributeDescription: AttributeRow by bindView(R.id.tripidea_fragment_attribute_description)
    val attributeCategory: AttributeRow by bindView(R.id.tripidea_fragment_attribute_category)
    val attributePrice: AttributeRow by bindView(R.id.tripidea_fragment_attribute_price)
    val attributeHours: AttributeRow by bindView(R.id.tripidea_fragment_attribute_hours)
    val attributeMenu: AttributeRow by bindView(R.id.tripidea_fragment_attribute_menu)
    val attributeRating: AttributeRow by bindView(R.id.tripidea_fragment_attribute_rating)
    val photosRecyclerView: RecyclerView by bindView(R.id.tripidea_fragment_photos_recyclerview)
    val googleReviewsStub: ViewStub by bindView(R.id.tripidea_fragment_viewstub_googlereviews)
    val tripAdvisorReviewsStub: ViewStub by bindView(R.id.tripidea_fragment_viewstub_tripadvisorreviews)
    val googleReviews: GoogleReviews by bindView(R.id.tripidea_fragment_googlereviews)
    val tripAdvisorReviews: TripAdvisorReviews by bindView(R.id.tripidea_fragment_tripadvisorreviews)
    private var photosAdapter: PhotosAdapter? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // This check fails early, since getTripIdeaId casts the activity to
        // TripIdeaActivityCallbacks.
        if (context !is TripIdeaActivityCallbacks) throw IllegalArgumentException("Activity of TripIdeaFragment must implement TripIdeaActivityCallbacks")
    }

    override fun onDestroy() {
        // Each map lifecycle call is forwarded from the matching fragment callback.
        map.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        map.onPause()
        appBarLayout.removeOnOffsetChangedListener(this)
        // Map callbacks are set only between onResume and onPause.
        map.setCallbacks(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
        appBarLayout.addOnOffsetChangedListener(this)
        map.setCallbacks(this)
    }

    override fun onSaveInstanceState(bundle: Bundle?) {
        // Map state is saved under "mapViewSaveState", and onViewCreated reads it back under the
        // same key.
        val mapViewSaveState = Bundle(bundle)
        map.onSaveInstanceState(mapViewSaveState)
        bundle?.putBundle("mapViewSaveState", mapViewSaveState)
        super.onSaveInstanceState(bundle)
    }

    override fun onLowMemory() {
        map.onLowMemory()
        super.onLowMemory()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Refresh is allowed only at offset 0, so a pull while the header is collapsed scrolls
        // instead of refreshing.
        refreshLayout.isEnabled = verticalOffset == 0
        appBarCurrentOffset = verticalOffset
    }

    override fun touchDown() {
        // While the map is touched, the scroll view stops intercepting and refresh is disabled, so
        // drags reach the map.
        scrollView.requestDisallowInterceptTouchEvent(true)
        refreshLayout.isEnabled = false
    }

    override fun touchUp() {
        scrollView.requestDisallowInterceptTouchEvent(false)
        // Pull-to-refresh is re-enabled only if the app bar was fully expanded at the last offset
        // change, so appBarCurrentOffset must be kept current.
        refreshLayout.isEnabled = appBarCurrentOffset == 0
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mapViewSaveState = savedInstanceState?.getBundle("mapViewSaveState")
        // The map gets its saved state here, before any later use of it in this fragment.
        map.onCreate(mapViewSaveState)

        attributeAddress.textViewCategory.text = "Address"
        attributeDescription.textViewCategory.text = "Description"
        attributeCategory.textViewCategory.text = "Category"
        attributePrice.textViewCategory.text = "Price"
        attributeHours.textViewCategory.text = "Hours"
        attributeMenu.textViewCategory.text = "Menu"
        attributeRating.textViewCategory.text = "Rating"

        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() = presenter.refresh()
        })

        presenter.refresh()

        (activity as BaseActivity).setSupportActionBar(headerToolbar)
        (activity as BaseActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        photosRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Nested scrolling is off so the horizontal photo list does not drive the outer
        // NestedScrollView.
        photosRecyclerView.isNestedScrollingEnabled = false
    }

    override fun getTripIdeaId() = (activity as TripIdeaActivityCallbacks).tripIdeaId

    override fun endRefreshing() {
        refreshLayout.isRefreshing = false
    }

    override fun updatePhotoInfo(photoInfo: PhotoInfo?) {
        if (photoInfo != null && photoInfo.photos.isNotEmpty()) {
            photosRecyclerView.toVisible()
            // The adapter is reused while the list stays visible. It is dropped on hide, so the
            // next non-empty info creates a new one.
            if (photosAdapter == null) {
                photosAdapter = PhotosAdapter(photoInfo, context)
                photosRecyclerView.adapter = photosAdapter
            } else {
                photosAdapter?.updatePhotoInfo(photoInfo)
            }
        } else {
            photosAdapter = null
            photosRecyclerView.toGone()
        }
    }

    override fun updateHeaderInfo(headerInfo: HeaderInfo?) {
        // A null headerInfo clears the title and passes a null URL to loadUrl.
        collapsingToolbarLayout.title = headerInfo?.name
        headerImageView.loadUrl(headerInfo?.imageUrl)
    }

    override fun updateButtonInfo(buttonInfo: ButtonInfo?) {
        // The row appears when any of the website, maps and phone values is set, each button only
        // with its own value. The call button also needs canMakeCalls().
        if (buttonInfo != null &&
                listOf(buttonInfo.websiteUrl, buttonInfo.mapsLink, buttonInfo.phone).any { !it.isNullOrBlank() }) {
            buttonsLayout.toVisible()
            buttonsMaps.toVisibleOrGone { buttonInfo.mapsLink?.isNotBlank() ?: false }
            buttonsCall.toVisibleOrGone { (buttonInfo.phone?.isNotBlank() ?: false) && canMakeCalls() }
            buttonsWebsite.toVisibleOrGone { buttonInfo.websiteUrl?.isNotBlank() ?: false }

            buttonsMaps.setOnClickListener { openWebPage(buttonInfo.mapsLink) }
            buttonsCall.setOnClickListener { callPhone(buttonInfo.phone) }
            buttonsWebsite.setOnClickListener { openWebPage(buttonInfo.websiteUrl) }
        } else {
            buttonsLayout.toGone()
        }
    }

    override fun updateMapsInfo(mapsInfo: MapsInfo?) {
        // The map is hidden when there is no location or when the check returns anything other
        // than ConnectionResult.SUCCESS.
        if (mapsInfo == null || GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            map.toGone()
        } else {
            map.toVisible()
            map.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    // This runs later, once the map is ready, and uses the mapsInfo captured at
                    // the time of the call.
                    val pos = LatLng(mapsInfo.latitude, mapsInfo.longitude)
                    // Zoom five levels out from the map's maximum zoom
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(pos, googleMap.maxZoomLevel - 5, 0f, 0f)))
                    googleMap.addMarker(MarkerOptions().position(pos).title(mapsInfo.name))
                }
            })
        }
    }

    override fun updateAttributeInfo(attributeInfo: AttributeInfo?) {
        val address = attributeInfo?.address
        if (address.isNullOrBlank()) {
            attributeAddress.toGone()
        } else {
            attributeAddress.toVisible()
            attributeAddress.textViewDescription.text = address
        }

        val description = attributeInfo?.description
        if (description.isNullOrBlank()) {
            attributeDescription.toGone()
        } else {
            attributeDescription.toVisible()
            attributeDescription.textViewDescription.text = description
        }

        val categoryDisplay = attributeInfo?.categoryDisplay
        if (categoryDisplay.isNullOrBlank()) {
            attributeCategory.toGone()
        } else {
            attributeCategory.toVisible()
            attributeCategory.textViewDescription.text = categoryDisplay
        }

        val priceTier = attributeInfo?.priceTier
        if (priceTier == null) {
            attributePrice.toGone()
        } else {
            attributePrice.toVisible()
            val priceTierStringBuilder = StringBuilder()
            priceTierStringBuilder.append("<b>")
            (1..priceTier).forEach { priceTierStringBuilder.append("$") }
            priceTierStringBuilder.append("</b>")
            (1..(4 - priceTier)).forEach { priceTierStringBuilder.append("$") }
            attributePrice.textViewDescription.text = priceTierStringBuilder.toString().FromHtmlCompat()
        }

        val hours = attributeInfo?.hours
        // A null list and an empty list both hide the row.
        val hoursCount = hours?.size ?: 0
        if (hoursCount <= 0) {
            attributeHours.toGone()
        } else {
            attributeHours.toVisible()

            val hoursTextStringBuilder = StringBuilder()
            // Each entry becomes its days, a space and its times on separate lines. Days "Mon"
            // with times ["9-5", "7-9"] gives "Mon 9-5\n7-9\n", and trim() drops the final
            // newline.
            hours?.forEach {
                if (it.days != null) {
                    hoursTextStringBuilder.append(it.days)
                }
                val times = it.renderedTime
                if (times != null && times.isNotEmpty()) {
                    hoursTextStringBuilder.append(" ")
                    hoursTextStringBuilder.append(times.joinToString("\n"))
                }
                hoursTextStringBuilder.append("\n")
            }
            attributeHours.textViewDescription.text = hoursTextStringBuilder.toString().trim()
        }

        val menuUrl = attributeInfo?.menuUrl
        if (menuUrl.isNullOrBlank()) {
            attributeMenu.toGone()
        } else {
            attributeMenu.toVisible()
            attributeMenu.textViewDescription.text = menuUrl
        }

        val rating = attributeInfo?.rating
        if (rating?.rating == null || rating.maxRating == null) {
            attributeRating.toGone()
        } else {
            attributeRating.toVisible()
            // The rating is shown as, for example, "4.5 / 5".
            attributeRating.textViewDescription.text = "${rating.rating} / ${rating.maxRating}"
        }
    }

    override fun updateReviewInfo(reviewInfo: ReviewInfo?) {
        // Null or empty reviews change nothing, so any reviews already shown stay in place.
        if (reviewInfo != null && reviewInfo.reviews.isNotEmpty()) {
            // Any source other than the GOOGLE value is shown as TripAdvisor reviews.
            if (reviewInfo.reviewsSource == IdeaDetailSource.GOOGLE.value) {
                // The stub must be inflated before the bound review view is accessed.
                googleReviewsStub.inflateIfNeeded()
                googleReviews.reviewInfo = reviewInfo
            } else {
                tripAdvisorReviewsStub.inflateIfNeeded()
                tripAdvisorReviews.reviewInfo = reviewInfo
            }
        }
    }
}
