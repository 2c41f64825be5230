/*
 * Renders up to three label and value pairs for one trip event, choosing which event fields to
 * show from its row number. onFinishInflate collects three label and three data text views. Row
 * must then be set before tripEvent, whose setter calls updateUi to dispatch on row. Each setup
 * method packs its present fields into the leftmost slots, clears the slots after them, and hides
 * the row when none of its fields has a value.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.travefycommon.unwrap

class EventDetailsRow : LinearLayout {

    /**
     * Throws IllegalStateException while row is still 0, so the owner has to number the row first.
     */
    var tripEvent : TripEventDisplay? = null
        set(value){
            if (row == 0) {
                throw IllegalStateException("row must be set before applying tripEvent data")
            }
            field = value
            updateUi()
        }

    /**
     * Selects the field set: 1 is booking, confirmation and price; 2 is segment provider and
     * transport identifier; 3 is terminal and gate. Any other non-zero value makes updateUi change
     * nothing.
     */
    var row : Int = 0

    /**
     * Slot i of labelRows pairs with slot i of dataRows, and both hold three views in layout
     * order.
     */
    private lateinit var labelRows : Array<TextView>
    private lateinit var dataRows : Array<TextView>

    /**
     * Maps a currency code to the symbol used by getPriceString; a code missing from the map is
     * shown as the code itself.
     */
    private var currencySymbols = hashMapOf<String, String?>(
            "USD" to "$",
            "EUR" to "\u20AC",
            "CRC" to "\u20A1",
            "CHF" to "Fr",
            "GBP" to "\u00A3",
            "ILS" to "\u20AA",
            "INR" to "\u20B9",
            "JPY" to "\u00A5",
            "KRW" to "\u20A9",
            "NGN" to "\u20A6",
            "PHP" to "\u20B1",
            "PLN" to "z\u0142",
            "PYG" to "\u20B2",
            "THB" to "\u0E3F",
            "UAH" to "\u20B4",
            "VND" to "\u20AB",
            "MXN" to "$",
            "AUD" to "$",
            "CAD" to "$"
    )

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()


        labelRows = arrayOf(
            findViewById(R.id.tripevents_eventdetailsrow_textview_data_1_label),
            findViewById(R.id.tripevents_eventdetailsrow_textview_data_2_label),
            findViewById(R.id.tripevents_eventdetailsrow_textview_data_3_label)
        )

        dataRows = arrayOf(
                findViewById(R.id.tripevents_eventdetailsrow_textview_data_1),
                findViewById(R.id.tripevents_eventdetailsrow_textview_data_2),
                findViewById(R.id.tripevents_eventdetailsrow_textview_data_3)
        )

    }

    private fun updateUi() {
        // When unwrapping yields null, the row is hidden and no slot is touched.
        val eventData = tripEvent.unwrap().unwrapped
        if (eventData == null){
            toGone()
            return
        }

        when (row) {
            1 ->  {
                setupExtraDataRow1(eventData)
            }
            2 ->  {
                setupExtraDataRow2(eventData)
            }
            3 ->  {
                setupExtraDataRow3(eventData)
            }
        }


    }

    private fun setupExtraDataRow1(displayObject: TripEventDisplay) {
        val bookingProviderName = displayObject.bookingProviderName
        val bookingProviderData = displayObject.segmentIdentifier
        val priceData = displayObject.priceInCents

        // A price of 0 counts as absent, so an event whose only row 1 field is a zero price hides
        // the row.
        if (bookingProviderName.isNullOrBlank() && bookingProviderData.isNullOrBlank() && (priceData == null || priceData == 0L)){
            toGone()
            return
        } else {
            toVisible()
        }

        // Next free slot, filled in order 0, 1, 2, so with no provider name the confirmation
        // number lands in slot 0.
        var iteratorIndex = 0
        if (!bookingProviderName.isNullOrBlank()){

            dataRows[iteratorIndex].text = bookingProviderName
            labelRows[iteratorIndex].text = "Booked With"

            iteratorIndex++

        }

        if (!bookingProviderData.isNullOrBlank()) {

            dataRows[iteratorIndex].text = bookingProviderData
            labelRows[iteratorIndex].text = "Confirm. #"

            iteratorIndex++
        }

        if (priceData != null && priceData > 0){

            val price = getPriceString(displayObject.currencyCode, priceData)

            dataRows[iteratorIndex].text = price
            labelRows[iteratorIndex].text = "Price"

            iteratorIndex++

        }

        // Clear the slots left unused by this event
        if (iteratorIndex <= 2){

            // Example: a name and a price give iteratorIndex 2, so only slot 2 is cleared; with
            // all three fields present nothing is cleared.
            for (i in iteratorIndex..2){
                dataRows[i].text = null
                labelRows[i].text = null
            }


        }

    }

    private fun getPriceString(currencyCode: String?, priceData: Long): String {

        // Cents become units by dividing as a Double, so 1250 becomes 12.5 and 1999 becomes 19.99.
        val price = priceData.toDouble() / 100
        val sym = currencySymbols[currencyCode]

        // Order matters. CHF puts its symbol after the amount (1250 gives "12.5 Fr"), and other
        // dollar currencies add their code (CAD 1999 gives "$ 19.99 CAD"). Other known symbols
        // lead (USD 1250 gives "$ 12.5"), unknown codes trail ("12.5 SEK"), and a null code gives
        // the bare number.
        return when {
            currencyCode == "CHF" -> "$price $sym"
            (sym == "$" && currencyCode != "USD") -> "$sym $price $currencyCode"
            (sym != null) -> "$sym $price"
            (currencyCode != null) -> "$price $currencyCode"
            else -> price.toString()
        }

    }

    private fun setupExtraDataRow2(displayObject: TripEventDisplay) {
        val segmentProviderName = displayObject.segmentProviderName
        val transportationIdentifier = displayObject.transportationIdentifier

        if (segmentProviderName.isNullOrBlank() && transportationIdentifier.isNullOrBlank()){
            toGone()
            return
        } else {
            toVisible()
        }

        var iteratorIndex = 0
        if (!segmentProviderName.isNullOrBlank()){

            dataRows[iteratorIndex].text = segmentProviderName
            // Rows 2 and 3 read their labels from the event, where row 1 uses fixed strings.
            labelRows[iteratorIndex].text = displayObject.segmentProviderNameLabel

            iteratorIndex++
        }

        if (!transportationIdentifier.isNullOrBlank()) {

            dataRows[iteratorIndex].text = transportationIdentifier
            labelRows[iteratorIndex].text = displayObject.transportationIdentifierLabel

            iteratorIndex++
        }

        if (iteratorIndex < 2){

            for (i in iteratorIndex..2){
                dataRows[i].text = null
                labelRows[i].text = null
            }


        }

    }

    private fun setupExtraDataRow3(displayObject: TripEventDisplay) {
        val startTerminal = displayObject.startTerminal
        val startGate = displayObject.startGate

        if (startTerminal.isNullOrBlank() && startGate.isNullOrBlank()){
            toGone()
            return
        } else {
            toVisible()
        }

        // Same packing as row 2: a gate with no terminal goes into slot 0 under gateLabel.
        var iteratorIndex = 0
        if (!startTerminal.isNullOrBlank()){

            dataRows[iteratorIndex].text = startTerminal
            labelRows[iteratorIndex].text = displayObject.terminalLabel

            iteratorIndex++
        }

        if (!startGate.isNullOrBlank()) {

            dataRows[iteratorIndex].text = startGate
            labelRows[iteratorIndex].text = displayObject.gateLabel

            iteratorIndex++
        }

        if (iteratorIndex < 2){

            for (i in iteratorIndex..2){
                dataRows[i].text = null
                labelRows[i].text = null
            }


        }

    }

}
