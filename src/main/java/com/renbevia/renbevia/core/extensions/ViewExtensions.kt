package com.renbevia.renbevia.core.extensions

import android.support.annotation.LayoutRes
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

fun View.snack(message: String, duration: Int = Snackbar.LENGTH_SHORT) {
    Snackbar.make(this, message, duration).show()
}

fun View.toGone() {
    visibility = View.GONE
}

fun View.toVisible() {
    visibility = View.VISIBLE
}

fun View.toInvisible() {
    visibility = View.INVISIBLE
}

/**
 * Visible while the predicate holds, gone otherwise.
 */
fun View.toVisibleOrGone(predicate: () -> Boolean) {
    if (predicate()) toVisible() else toGone()
}

/**
 * Inflates the layout with this group as its parent, not attached unless asked.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/**
 * A stub leaves its parent once inflated, so later calls do nothing.
 */
fun ViewStub.inflateIfNeeded() {
    if (parent != null) {
        inflate()
    }
}
