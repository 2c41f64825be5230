package com.renbevia.travefycommon.extensions

import com.renbevia.travefycommon.RenbeviaLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Subscribes with optional callbacks, so an error never goes unhandled. By default, every error is
 * reported; [shouldReportError] can keep one from being reported.
 */
fun <T> Observable<T>.safeSubscribe(onNext: ((T) -> Unit)?,
                                    onError: ((Throwable) -> Unit)? = null,
                                    onCompleted: (() -> Unit)? = null,
                                    shouldReportError: (Throwable) -> Boolean = { true }): Subscription {
    return subscribe({ onNext?.invoke(it) }, {
        if (shouldReportError(it)) RenbeviaLog.reportException(it)
        onError?.invoke(it)
    }, { onCompleted?.invoke() })
}

/**
 * `safeSubscribe()` and the trailing-lambda form `safeSubscribe { onNext }`.
 */
fun <T> Observable<T>.safeSubscribe(onNext: (T) -> Unit = {}): Subscription = safeSubscribe(onNext, null)

fun <T> Observable<T>.observeOnMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun Observable<*>.asVoid(): Observable<Unit> = map { Unit }

fun <T> Observable<T?>.filterOutNulls(): Observable<T> = filter { it != null }.map { it!! }

/**
 * Maps each item through [selector] and drops the nulls it gives.
 */
fun <T, R> Observable<T>.takeIfNotNull(selector: (T) -> R?): Observable<R> = map(selector).filterOutNulls()
