/*
 * Moves an Observable's delivery onto the main thread, then subscribes through safeSubscribe with
 * the optional callbacks and the shouldReportError predicate, which by default returns true for
 * every error.
 */
package com.renbevia.renbevia.core.extensions

import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.Observable
import rx.Subscription

fun <T> Observable<T>.subscribeOnMainThread(onNext: ((T) -> Unit)? = null,
                                            onError: ((Throwable) -> Unit)? = null,
                                            onCompleted: (() -> Unit)? = null,
                                            shouldReportError: ((Throwable) -> Boolean) = { true }): Subscription {
    return observeOnMainThread().safeSubscribe(onNext, onError, onCompleted, shouldReportError)
}
