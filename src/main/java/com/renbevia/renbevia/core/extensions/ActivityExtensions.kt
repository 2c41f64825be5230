/*
 * Hides the soft keyboard for the focused window, but only while an input editor is accepting
 * text, and finds the activity's root view.
 */
package com.renbevia.renbevia.core.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

fun Activity.hideSoftKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (inputMethodManager.isAcceptingText) {
        inputMethodManager.hideSoftInputFromWindow(this.currentFocus.windowToken, 0)
    }
}

val Activity.rootView: View?
    get() {
        val content = findViewById(android.R.id.content) as? ViewGroup
        // Null when the content frame is absent or has no children.
        return content?.getChildAt(0)
    }
