package com.renbevia.travefycommon.extensions

import android.text.format.DateUtils
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Sets the format's time zone to UTC and returns it.
 */
fun <T : DateFormat> T.UTC(): T = apply { timeZone = TimeZone.getTimeZone("UTC") }

fun Date.add(amount: Int, unit: TimeUnit): Date = Date(time + unit.toMillis(amount.toLong()))

/**
 * "5 minutes ago", "Yesterday"...; empty for no date.
 */
fun Date?.renbeviaTimeAgo(): CharSequence =
    this?.let { DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) } ?: ""
