package com.renbevia.renbevia.core

import android.text.TextWatcher

/**
 * A TextWatcher that ignores the changes before and during an edit; subclasses implement
 * afterTextChanged only.
 */
abstract class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
