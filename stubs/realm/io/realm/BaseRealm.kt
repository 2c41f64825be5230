// Stand-in for Realm (io.realm.BaseRealm): what every Realm instance has, over the process's
// in-memory store: write transactions, auto-refresh, deleteAll and close.
package io.realm

import android.os.Looper
import java.io.Closeable

abstract class BaseRealm internal constructor(internal val configuration: RealmConfiguration) : Closeable {

    internal val store: RealmStore = RealmStore.instance

    @Volatile
    private var autoRefresh = Looper.myLooper() != null
    private var inTransaction = false
    @Volatile
    private var closed = false

    /** While on, the change listeners of this instance's results are called after each commit. */
    fun setAutoRefresh(autoRefresh: Boolean) {
        checkIfValid()
        check(!autoRefresh || Looper.myLooper() != null) { "Cannot set auto-refresh in a Thread without a Looper" }
        this.autoRefresh = autoRefresh
    }

    fun isAutoRefresh(): Boolean = autoRefresh

    fun isInTransaction(): Boolean = inTransaction

    /** Waits until no other thread is writing; the writes show everywhere at commitTransaction. */
    fun beginTransaction() {
        checkIfValid()
        check(!inTransaction) { "The Realm is already in a write transaction" }
        store.begin()
        inTransaction = true
    }

    fun commitTransaction() {
        check(inTransaction) { "Not in a write transaction" }
        inTransaction = false
        store.commit()
    }

    /** Ends the transaction with nothing written: the store is as it was at beginTransaction. */
    fun cancelTransaction() {
        check(inTransaction) { "Not in a write transaction" }
        inTransaction = false
        store.cancel()
    }

    /** Deletes every object of every class, inside a write transaction. */
    fun deleteAll() {
        checkIfValid()
        store.checkInTransaction()
        store.deleteAll()
    }

    /** A write transaction still open is cancelled. */
    override fun close() {
        if (inTransaction) cancelTransaction()
        closed = true
    }

    fun isClosed(): Boolean = closed

    internal fun checkIfValid() = check(!closed) { "This Realm instance has already been closed, making it unusable." }
}
