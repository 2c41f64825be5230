/*
 * Shows one trip idea as an attachment line: setAttachmentIdea copies the idea's name into the
 * text view bound from the inflated layout. The view keeps no other state, so calling it again
 * simply replaces the shown name.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

class AttachmentView : LinearLayout {

    private val textView: TextView by bindView(R.id.attachment_textview)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    fun setAttachmentIdea(tripIdeaDisplay: TripIdeaDisplay) {
        textView.text = tripIdeaDisplay.name
    }

}
