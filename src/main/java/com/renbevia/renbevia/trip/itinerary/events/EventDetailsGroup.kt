/*
 * Shows or hides three detail rows for one trip event together. onFinishInflate finds the three
 * EventDetailsRow children and numbers them 1 to 3. Assigning tripEvent then either hides the
 * whole group or hands the same event to every row. Each row then decides from its own fields what
 * to show.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible

class EventDetailsGroup : LinearLayout {

    /**
     * Assign only after inflation finishes, because updateUi reads the lateinit rows and each
     * row's setter throws until its number is set; null, or an event whose hasEventType is not
     * true, hides the group.
     */
    var tripEvent : TripEventDisplay? = null
        set(value) {
            field = value
            updateUi()
        }

    private lateinit var layout_1 : EventDetailsRow
    private lateinit var layout_2 : EventDetailsRow
    private lateinit var layout_3 : EventDetailsRow

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()

        layout_1 = findViewById(R.id.tripevents_eventdetailsgroup_row_1)
        layout_1.row = 1

        layout_2 = findViewById(R.id.tripevents_eventdetailsgroup_row_2)
        layout_2.row = 2

        layout_3 = findViewById(R.id.tripevents_eventdetailsgroup_row_3)
        layout_3.row = 3

    }

    private fun updateUi() {
        if (tripEvent?.hasEventType == true){
            toVisible()
            layout_1.tripEvent = tripEvent
            layout_2.tripEvent = tripEvent
            layout_3.tripEvent = tripEvent
        } else {
            toGone()
        }
    }

}
