/*
 * Gives subclasses their interactor only while a view exists, and ties Rx subscriptions to that
 * view's life. onViewCreatedPrivate opens access and runs the subclass hook. subscribeOnLifecycle
 * stores each subscription in a per-presenter map under an id. onViewDestroyedPrivate closes
 * access, unsubscribes what is left and runs its hook, and onFragmentDestroyedPrivate drops the
 * interactor for good.
 */
package com.renbevia.renbevia.core.uibases

import android.content.res.Configuration
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.failOnBackgroundThread
import rx.Observable
import rx.functions.Action0
import rx.Subscription

abstract class BasePresenter<T : BaseInteractor>(interactor: T) : IBasePresenter {
    companion object {
        /**
         * Shared by all presenters: the live count logged on view teardown, and the next id, so
         * ids are not reused across instances.
         */
        private var subActiveCount = 0
        private var subscriberId = 0
    }

    private var shouldExposeInteractor = false
    private val subscriptionMap = hashMapOf<Int, Subscription>()

    /**
     * Set to null on fragment destruction; after that the getter returns null even if a view is
     * created again.
     */
    private var _interactor: T? = interactor

    val interactor: T? get() {
        if (!shouldExposeInteractor) return null
        return _interactor
    }

    override fun onViewCreatedPrivate() {
        // Set before the hook, so onViewCreated can already read interactor.
        shouldExposeInteractor = true
        onViewCreated()

        // Forces the lazily resolved ids to be initialized
        (this as? BaseUserPresenter<*>)?.userId
        (this as? BaseTripPresenter<*>)?.tripId
        (this as? BaseTripPresenter<*>)?.tripUserId
    }

    override fun onFragmentDestroyedPrivate() {
        _interactor = null
    }

    /**
     * Entries already unsubscribed are only logged; the others get unsubscribe(), which removes
     * them and their count. What is left is then subtracted from the count.
     */
    override fun onViewDestroyedPrivate() {
        shouldExposeInteractor = false
        // Iterates a copy, since unsubscribe() runs the doOnUnsubscribe action, which removes
        // entries from subscriptionMap during the loop.
        subscriptionMap.toMap().forEach {
            if (it.value.isUnsubscribed) {
                RenbeviaLog.v("Caught an already unsubscribed subscription")
                return@forEach
            }
            it.value.unsubscribe()
        }

        subActiveCount -= subscriptionMap.size
        subscriptionMap.clear()

        RenbeviaLog.v("SubCount=$subActiveCount")
        onViewDestroyed()
    }

    override fun onConfigurationChanged(configuration: Configuration) {

    }

    /**
     * Every subscription made here is cancelled by the next onViewDestroyedPrivate; it is returned
     * so callers can keep it, as hubSubscription does.
     */
    fun <T> Observable<T>.subscribeOnLifecycle(onNext: ((T) -> Unit)? = null,
                                        onError: ((Throwable) -> Unit)? = null,
                                        onCompleted: (() -> Unit)? = null,
                                        shouldReportError: (Throwable) -> Boolean = { true }): Subscription {
        failOnBackgroundThread("subscribeOnLifecycle must be called on the main thread.")

        // Captured before subscriberId is incremented, so the callbacks remove the same entry that
        // is stored below.
        val currentId = subscriberId
        // onError and onCompleted remove the entry before the unsubscribe that follows them.
        val subscription = doOnUnsubscribe(Action0 {
            // Decrements only if the entry was still mapped, so a subscription already removed by
            // onError or onCompleted is not counted down twice.
            if (subscriptionMap.remove(currentId) != null) subActiveCount--
        }).subscribeOnMainThread(onNext, {
            onError?.invoke(it)

            subActiveCount--
            subscriptionMap.remove(currentId)
        }, {
            onCompleted?.invoke()

            subActiveCount--
            subscriptionMap.remove(currentId)
        }, shouldReportError)

        subscriberId++
        subActiveCount++
        subscriptionMap.put(currentId, subscription)

        return subscription
    }

    /**
     * The same, with the observable passed first. onNext is always given: a lone lambda, also a
     * trailing one, is the onNext of the overload below.
     */
    @JvmName("subscribeOnLifecycleOf")
    fun <T> subscribeOnLifecycle(observable: Observable<T>, onNext: ((T) -> Unit)?,
                                 onError: ((Throwable) -> Unit)? = null,
                                 onCompleted: (() -> Unit)? = null,
                                 shouldReportError: (Throwable) -> Boolean = { true }): Subscription =
            observable.subscribeOnLifecycle(onNext, onError, onCompleted, shouldReportError)

    /**
     * With no lambda, onNext is a no-op, so subscribeOnLifecycle(observable) only holds the
     * subscription until view teardown.
     */
    @JvmName("subscribeOnLifecycleWith")
    fun <T> subscribeOnLifecycle(observable: Observable<T>, onNext: (T) -> Unit = {}): Subscription =
            observable.subscribeOnLifecycle(onNext)
}
