package com.renbevia.renbevia.core.extensions

import android.widget.EditText

/**
 * An empty field gives "", never null.
 */
fun EditText.getTextValue(): String {
    return this.text.toString()
}

/**
 * The same text as a property.
 */
val EditText.textValue: String
    @JvmName("readTextValue") get() = getTextValue()
