/*
 * Small helpers shared across the app: builders for null-handling chains, a conditional let, a
 * blank check for string lists, thread assertions, and a connectivity flag that a network
 * subscription keeps current. The chain helpers only build objects, and the Chainer and ChainLink
 * types they return do the rest. The first call to hasInternet starts the subscription, and the
 * flag reads true until the first connectivity event arrives.
 */
package com.renbevia.travefycommon

import android.net.NetworkInfo
import android.os.Looper

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.renbevia.travefycommon.extensions.safeSubscribe

import rx.Subscription

/**
 * Passes the values on, in order, only when every argument is non-null; a single null, as in (1,
 * null), gives null instead.
 */
fun <T> unwraps(vararg optionals: T?): Chainer<T> =
    Chainer(if (optionals.all { it != null }) optionals.map { it!! } else null)

fun <T> unwrap(t: T?): ChainLink<T?> {
    return ChainLink(t)
}

@JvmName("unwrapReceiver")
fun <T> T?.unwrap(): ChainLink<T?> = unwrap(this)

/**
 * Executes the #whenTrue function if the [optional] is not null.  Otherwise, the #whenFalse
 * function will be executed.
 *
 * ```
 * ifNotNull(foo) { strip }
 *   .or { fallback }
 * ```
 */
fun <T, R> ifNotNull(optional: T?, whenTrue: (T) -> R) = NotNullChainer(optional, whenTrue)

/**
 * The receiver form: `foo.ifNotNull { strip }.or { fallback }`.
 */
@JvmName("ifNotNullReceiver")
fun <T, R> T?.ifNotNull(whenTrue: (T) -> R) = NotNullChainer(this, whenTrue)

/**
 * Runs block only when predicate holds, and the result of block is thrown away either way.
 */
fun <T, R> T.letIf(predicate: (T) -> Boolean, block: (T) -> R): Unit =
    if (predicate(this)) block(this).let { Unit } else Unit

fun List<String?>.areAnyNullOrBlank(): Boolean {
    return any { it.isNullOrBlank() }
}

fun failOnMainThread(msg: String) {
    if (Looper.getMainLooper().isCurrentThread) {
        throw IllegalStateException(msg)
    }
}

fun failOnBackgroundThread(msg: String) {
    if (!Looper.getMainLooper().isCurrentThread) {
        throw IllegalStateException(msg)
    }
}

fun hasInternet(): Boolean {
    reactiveNetworkSub
    return hasInternet
}

private var hasInternet: Boolean = true

private val reactiveNetworkSub: Subscription by lazy {
    ReactiveNetwork.observeNetworkConnectivity(globalContext)
        .safeSubscribe({
            hasInternet = it.state == NetworkInfo.State.CONNECTED
            RenbeviaLog.v("HasInternet=$hasInternet")
        })
}
