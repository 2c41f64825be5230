// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry
// serves: the future of a long-running operation, such as HubConnection.start().
package microsoft.aspnet.signalr.client

fun interface Action<E> {
    fun run(obj: E)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

/**
 * Its done handlers run once it has a result, at once if it has one already; its error handlers
 * run on each error, and the errors triggered before the first handler go to that one.
 */
class SignalRFuture<V> {
    private val onDone = ArrayList<Action<V>>()
    private val onErrors = ArrayList<ErrorCallback>()
    private val errors = ArrayList<Throwable>()
    private var done = false
    private var result: V? = null

    @Synchronized
    fun isDone(): Boolean = done

    @Synchronized
    fun setResult(result: V) {
        this.result = result
        done = true
        onDone.forEach { it.run(result) }
    }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun done(action: Action<V>): SignalRFuture<V> {
        onDone.add(action)
        if (done) action.run(result as V)
        return this
    }

    @Synchronized
    fun triggerError(error: Throwable) {
        if (onErrors.isEmpty()) errors.add(error) else onErrors.forEach { it.onError(error) }
    }

    @Synchronized
    fun onError(errorCallback: ErrorCallback): SignalRFuture<V> {
        onErrors.add(errorCallback)
        errors.forEach { errorCallback.onError(it) }
        errors.clear()
        return this
    }
}
