// Stand-in for Realm (io.realm.RealmResults): the matches of a query, a read-only list. It is
// loaded when made; while it has change listeners, every commit (on any thread) that changes the store makes it run its
// query again on the looper of the thread that registered them and then calls them.
package io.realm

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import rx.Observable
import rx.subscriptions.Subscriptions

class RealmResults<E : RealmModel> internal constructor(
    private val realm: BaseRealm,
    private val query: () -> List<E>
) : AbstractList<E>() {

    @Volatile
    private var rows: List<E> = query()
    private val listeners = CopyOnWriteArrayList<RealmChangeListener<RealmResults<E>>>()
    @Volatile
    private var handler: Handler? = null
    private val refreshPosted = AtomicBoolean()

    override val size: Int get() = rows.size

    override fun get(index: Int): E = rows[index]

    /** Always true: the query has run by the time the results are handed out. */
    val isLoaded: Boolean get() = true

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        val looper = Looper.myLooper()
            ?: throw IllegalStateException("You can't register a listener from a non-Looper thread or IntentService thread.")
        if (handler == null) handler = Handler(looper)
        listeners.addIfAbsent(listener)
        realm.store.watch(this)
    }

    fun removeChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        listeners.remove(listener)
        if (listeners.isEmpty()) realm.store.unwatch(this)
    }

    /** Emits these results at once and again after each commit, until unsubscribed. */
    fun asObservable(): Observable<RealmResults<E>> = Observable.unsafeCreate { subscriber ->
        val listener = RealmChangeListener<RealmResults<E>> { if (!subscriber.isUnsubscribed) subscriber.onNext(it) }
        addChangeListener(listener)
        subscriber.add(Subscriptions.create { removeChangeListener(listener) })
        subscriber.onNext(this)
    }

    /** Called after a commit; commits that come before the looper gets to it make one refresh. */
    internal fun storeChanged() {
        if (!refreshPosted.compareAndSet(false, true)) return
        handler?.post {
            refreshPosted.set(false)
            if (listeners.isNotEmpty() && !realm.isClosed() && realm.isAutoRefresh()) {
                rows = query()
                listeners.forEach { it.onChange(this) }
            }
        }
    }
}
