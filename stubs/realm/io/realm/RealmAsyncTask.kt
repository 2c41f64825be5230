// Stand-in for Realm (io.realm.RealmAsyncTask): the handle Realm.executeTransactionAsync returns.
package io.realm

import java.util.concurrent.Future

class RealmAsyncTask internal constructor(private val future: Future<*>) {
    /** Stops the transaction if it has not run yet; a running one is interrupted and cancelled. */
    fun cancel() {
        future.cancel(true)
    }
}
