/*
 * Converts a nullable HTML string to styled text and returns null for null input. From API 24 it
 * calls fromHtml with legacy mode, which matches the older overload used below 24. The second
 * variant also passes an image getter and a tag handler through.
 */
package com.renbevia.renbevia.core.extensions

import android.text.Html
import android.text.Spanned

fun String?.FromHtmlCompat(): Spanned? {
    return if (this == null) {
        null
    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

fun String?.FromHtmlCompat(imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?): Spanned? {
    return if (this == null) {
        null
    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler)
    } else {
        Html.fromHtml(this, imageGetter, tagHandler)
    }
}
