/*
 * Shows a full trip description in one text view. onCreate reads the HTML string passed under the
 * "tripDescription" extra and converts it with FromHtmlCompat. It then sets LinkMovementMethod so
 * that links in the text respond to taps.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.FromHtmlCompat
import com.renbevia.renbevia.core.uibases.BaseActivity

class TripDescriptionActivity : BaseActivity(R.layout.tripdescription_activity) {

    private val textView by bindView<TextView>(R.id.tripdescription_activity_textview)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        textView.text = intent.getStringExtra("tripDescription").FromHtmlCompat()
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
