package com.renbevia.renbevia.core

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegates that look a view up by id the first time it is read. A Fragment's views are
 * looked up again once the fragment has a new view, so a recreated view is never served stale.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        ViewLookup(id, false) { it.window.decorView }

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
        ViewLookup(id, false) { it.view }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        ViewLookup(id, false) { it.itemView }

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> =
        ViewLookup(id, false) { it }

/**
 * The same lookup, with the fragment passed as the first argument.
 */
@JvmName("bindFragmentView")
fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Fragment, V> = fragment.bindView(id)

/**
 * Null when the layout has no view with this id.
 */
fun <V : View> Fragment.bindOptionalView(id: Int): ReadOnlyProperty<Fragment, V?> =
        ViewLookup(id, true) { it.view }

private class ViewLookup<in T, out V>(private val id: Int,
                                      private val optional: Boolean,
                                      private val root: (T) -> View?) : ReadOnlyProperty<T, V> {
    private var lookedUpIn: View? = null
    private var view: View? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val currentRoot = root(thisRef)
        // Without a root (a fragment whose view is gone) the last view found is kept.
        if (currentRoot != null && currentRoot !== lookedUpIn) {
            view = currentRoot.findViewById(id)
            lookedUpIn = if (view != null) currentRoot else null
        }
        if (view == null && !optional) {
            throw IllegalStateException("View with id $id for '${property.name}' not found.")
        }
        return view as V
    }
}
