// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry
// serves: a hub proxy, on which the app subscribes to hub events.
package microsoft.aspnet.signalr.client.hubs

import com.google.gson.Gson
import com.google.gson.JsonArray

fun interface SubscriptionHandler3<E1, E2, E3> {
    fun run(p1: E1, p2: E2, p3: E3)
}

class HubProxy internal constructor(val hubName: String) {
    private val gson = Gson()
    private val handlers = HashMap<String, (JsonArray) -> Unit>()

    /** Calls [handler] with the three arguments of each [eventName] message, read as the given classes. */
    fun <E1, E2, E3> on(
        eventName: String,
        handler: SubscriptionHandler3<E1, E2, E3>,
        parameter1: Class<E1>?,
        parameter2: Class<E2>?,
        parameter3: Class<E3>?
    ) {
        handlers[eventName.lowercase()] = { args ->
            handler.run(gson.fromJson(args[0], parameter1), gson.fromJson(args[1], parameter2), gson.fromJson(args[2], parameter3))
        }
    }

    internal fun invoke(eventName: String, args: JsonArray) {
        handlers[eventName.lowercase()]?.invoke(args)
    }
}
