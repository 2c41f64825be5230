/*
 * Fills one list row with a travel agent's profile: name, optional title, company name, profile
 * and company images, and call, email and website buttons. bind must run on every reuse of the
 * holder, and it sets every view it touches. Each button is either shown with a new click listener
 * or hidden, so a recycled row keeps no visibility or listener from the agent it showed before.
 * Each listener captures the agentInfo passed to that bind call.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.mikhaellopez.circularimageview.CircularImageView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.callPhone
import com.renbevia.renbevia.core.canMakeCalls
import com.renbevia.renbevia.core.openEmail
import com.renbevia.renbevia.core.openWebPage
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.core.extensions.toVisibleOrGone

internal class AgentProfileViewHolder(container: ViewGroup)
    : RecyclerView.ViewHolder(container) {
    val textViewName: TextView by bindView(R.id.tripdays_agentprofile_listitem_textview_name)
    val textViewTitle: TextView by bindView(R.id.tripdays_agentprofile_listitem_textview_title)
    val textViewCompanyName: TextView by bindView(R.id.tripdays_agentprofile_listitem_textview_companyName)
    val imageViewProfile: CircularImageView by bindView(R.id.tripdays_agentprofile_listitem_imageview_userprofile)
    val imageViewCompanyLogo: ImageView by bindView(R.id.tripdays_agentprofile_listitem_imageview_companylogo)
    val imageViewSecondaryLogo: ImageView by bindView(R.id.tripdays_agentprofile_listitem_imageview_secondarylogo)
    val buttonCall: Button by bindView(R.id.tripdays_agentprofile_listitem_button_call)
    val buttonEmail: Button by bindView(R.id.tripdays_agentprofile_listitem_button_email)
    val buttonWebsite: Button by bindView(R.id.tripdays_agentprofile_listitem_button_website)

    fun bind(agentInfo: AgentDisplay, tripDescription: TripDescriptionDisplay?) {
        this.textViewName.text = agentInfo.fullName
        this.textViewTitle.text = agentInfo.title
        // The title is hidden when it is null, empty or only whitespace, so a title of "  " leaves
        // no blank line in the row.
        this.textViewTitle.toVisibleOrGone { !agentInfo.title.isNullOrBlank() }
        this.textViewCompanyName.text = agentInfo.companyName
        this.imageViewProfile.loadUrl(agentInfo.profileUrl)
        this.imageViewCompanyLogo.loadUrl(agentInfo.logoUrl)
        // The secondary logo is hidden on every bind, and no image is loaded into it.
        this.imageViewSecondaryLogo.toGone()

        // The call button needs both a non-blank phone and a device that canMakeCalls(). If either
        // check fails, the button is hidden.
        if (!agentInfo.phone.isNullOrBlank() && canMakeCalls()) {
            this.buttonCall.toVisible()
            this.buttonCall.setOnClickListener {
                callPhone(agentInfo.phone)
            }
        } else {
            this.buttonCall.toGone()
        }


        // The email button depends on username, not on a separate email field. That username is
        // passed to openEmail as the only recipient, along with the trip name.
        if (!agentInfo.username.isNullOrBlank()) {

            this.buttonEmail.toVisible()
            this.buttonEmail.setOnClickListener {
                openEmail(tripName = agentInfo.tripName, emailAddresses = *arrayOf(agentInfo.username))
            }
        } else {
            this.buttonEmail.toGone()
        }

        // The website button uses the same rule: it is shown only for a non-blank URL, and
        // otherwise hidden.
        if (!agentInfo.website.isNullOrBlank()) {
            this.buttonWebsite.toVisible()
            this.buttonWebsite.setOnClickListener {
                openWebPage(agentInfo.website)
            }
        } else {
            this.buttonWebsite.toGone()
        }
    }
}
