// Stand-in for Realm (io.realm.Realm), the object database: the Realm 1.x Java API the app calls,
// over the in-memory store that every instance shares. Writes made in a transaction on any thread
// are seen by every instance after the commit; change listeners run after each commit that changed something.
package io.realm

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Realm private constructor(configuration: RealmConfiguration) : BaseRealm(configuration) {

    fun interface Transaction {
        fun execute(realm: Realm)

        fun interface OnSuccess {
            fun onSuccess()
        }

        fun interface OnError {
            fun onError(error: Throwable?)
        }
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        checkIfValid()
        return RealmQuery(this, clazz)
    }

    /**
     * Makes an object with the class's no-argument constructor and stores it, inside a write
     * transaction. A null numeric primary key reads 0, as in a new Realm row.
     */
    fun <E : RealmModel> createObject(clazz: Class<E>): E {
        checkIfValid()
        store.checkInTransaction()
        val obj = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        RealmStore.modelFields(clazz).firstOrNull { it.isAnnotationPresent(io.realm.annotations.PrimaryKey::class.java) }?.let { key ->
            if (key.get(obj) == null) {
                when (key.type) {
                    java.lang.Long::class.java -> key.set(obj, 0L)
                    java.lang.Integer::class.java -> key.set(obj, 0)
                    java.lang.Short::class.java -> key.set(obj, 0.toShort())
                }
            }
        }
        store.add(obj as RealmObject)
        return obj
    }

    /**
     * Stores the object and every unmanaged object it links to, inside a write transaction, and
     * returns it; the stored object is the one given. An object already stored is returned as is.
     */
    fun <E : RealmModel> copyToRealm(obj: E?): E {
        requireNotNull(obj) { "Null objects cannot be copied into Realm." }
        checkIfValid()
        store.checkInTransaction()
        store.add(obj as RealmObject)
        return obj
    }

    /** Runs the transaction and commits it; if it throws, nothing of it is kept and it rethrows. */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            if (isInTransaction()) cancelTransaction()
            throw e
        }
        commitTransaction()
    }

    /**
     * Runs the transaction on a background thread, in a Realm instance of its own, and calls
     * onSuccess after the commit, or onError with what it threw, on the looper of the calling thread.
     */
    fun executeTransactionAsync(transaction: Transaction, onSuccess: Transaction.OnSuccess, onError: Transaction.OnError): RealmAsyncTask {
        checkIfValid()
        val looper = Looper.myLooper()
            ?: throw IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction with callback notification is only possible from looper threads.")
        val handler = Handler(looper)
        val configuration = configuration
        return RealmAsyncTask(asyncExecutor.submit {
            val realm = getInstance(configuration)
            var error: Throwable? = null
            try {
                realm.beginTransaction()
                transaction.execute(realm)
                // A cancelled task writes nothing and calls back nothing.
                if (Thread.interrupted()) return@submit
                realm.commitTransaction()
            } catch (e: Throwable) {
                error = e
            } finally {
                realm.close()
            }
            handler.post { if (error == null) onSuccess.onSuccess() else onError.onError(error) }
        })
    }

    companion object {
        @Volatile
        private var defaultConfiguration: RealmConfiguration? = null

        private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "RealmAsyncTransaction").apply { isDaemon = true }
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = getInstance(defaultConfiguration
            ?: throw NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first"))

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm = Realm(configuration)
    }
}
