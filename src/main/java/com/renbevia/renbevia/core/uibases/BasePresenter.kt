package com.renbevia.renbevia.core.uibases

import android.content.res.Configuration
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.failOnBackgroundThread
import rx.c_2
import rx.j

abstract class BasePresenter<T : BaseInteractor>(interactor: T) : IBasePresenter {
    companion object {
        /**
         * Shared by every presenter: subActiveCount is a tally across all presenters' maps, and
         * subscriberId keeps map keys unique across presenters.
         */
        private var subActiveCount = 0
        private var subscriberId = 0
    }

    private var shouldExposeInteractor = false
    private val subscriptionMap = hashMapOf<Int, j>()

    private var _interactor: T? = interactor

    /**
     * Null before onViewCreatedPrivate, after onViewDestroyedPrivate, and for good once
     * onFragmentDestroyedPrivate clears it.
     */
    val interactor: T? get() {
        if (!shouldExposeInteractor) return null
        return _interactor
    }

    override fun onViewCreatedPrivate() {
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
     * Entries whose b() is already true are only logged; the others get n_(). The whole map size
     * is then subtracted from the count.
     */
    override fun onViewDestroyedPrivate() {
        shouldExposeInteractor = false
        subscriptionMap.forEach {
            if (it.value.b()) {
                RenbeviaLog.v("Caught an already unsubscribed subscription")
                return@forEach
            }
            it.value.n_()
        }

        subActiveCount -= subscriptionMap.size
        subscriptionMap.clear()

        RenbeviaLog.v("SubCount=$subActiveCount")
        onViewDestroyed()
    }

    override fun onConfigurationChanged(configuration: Configuration) {

    }

    fun <T> c_2<T>.subscribeOnLifecycle(onNext: ((T) -> Unit)? = null,
                                        onError: ((Throwable) -> Unit)? = null,
                                        onCompleted: (() -> Unit)? = null,
                                        shouldReportError: (Throwable) -> Boolean = { true }): j {
        // subscriptionMap is a plain HashMap with no locking, so every access must stay on the
        // main thread.
        failOnBackgroundThread("subscribeOnLifecycle must be called on the main thread.")

        // The id is read first and bumped only after subscribing, so the callbacks below capture
        // the key this entry is stored under.
        val currentId = subscriberId
        b(rx.b.a_2 {
            subActiveCount--
            subscriptionMap.remove(currentId)
        })
        val subscrition = subscribeOnMainThread(onNext, {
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
        subscriptionMap.put(currentId, subscrition)

        return subscrition
    }
}
