package com.renbevia.renbevia.core.uibases

import android.content.Context
import java.lang.ref.WeakReference

private var currentContextReference: WeakReference<Context>? = null

/**
 * The resumed BaseActivity, or null while none is resumed.
 */
val currentContext: Context?
    get() = currentContextReference?.get()

fun setCurrentContext(context: Context?) {
    currentContextReference = context?.let { WeakReference(it) }
}
