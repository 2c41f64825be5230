/*
 * Flattens a bundle into key=value pairs, each followed by a comma, e.g. "a=1,b=2,".
 */
package com.renbevia.renbevia.core.extensions

import android.os.Bundle

fun Bundle.serializedContents(): String {
    val sb = StringBuilder()
    this.keySet().forEach { key ->
        sb.append(key).append("=").append(this[key]).append(",")
    }
    return sb.toString()
}
