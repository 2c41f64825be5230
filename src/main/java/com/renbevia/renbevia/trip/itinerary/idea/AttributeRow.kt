/*
 * Binds a two-child row from XML, taking the first child as the category label and the second as
 * the description once inflation finishes.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.properties.Delegates

internal class AttributeRow : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int): super(context, attributeSet, defStyleAttr)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attributeSet, defStyleAttr, defStyleRes)

    /**
     * Delegates.notNull makes any read before onFinishInflate throw. Only XML inflation calls
     * onFinishInflate, so a row built in code with the Context constructor never gets these set.
     */
    var textViewCategory: TextView by Delegates.notNull()
    var textViewDescription: TextView by Delegates.notNull()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Any other child count, such as 3, fails fast instead of binding the wrong views. A child
        // that is not a TextView makes the casts below throw.
        if (childCount != 2) {
            throw IllegalStateException("AttributeRow must have exactly 2 child views")
        }

        textViewCategory = getChildAt(0) as TextView
        textViewDescription = getChildAt(1) as TextView

    }
}
