// Stand-in for the app's backend (not available here): the real-time hub RenbeviaSignalRHub.
// It speaks the long-polling part of the SignalR 1.3 protocol under /signalr/signalr/ (negotiate,
// connect, poll, abort), which the SignalR client stand-in in stubs/signalr uses. A connection
// belongs to the trip and trip user of its query (tripId, tripUserId); send() relays a change to
// every connection of that trip as the event mobilerelay with the arguments
// ("{\"type\":...,\"content\":{...}}", tripId, acting trip user id).
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/** How long a poll waits for a message before it answers empty. */
const val POLL_WAIT_MS = 20_000L

class Hub {
    private class Connection(val tripId: Long) {
        val messages = ArrayList<JsonObject>()
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Object()
    private val connections = HashMap<String, Connection>()
    private var closed = false

    fun negotiate(tripId: Long): JsonObject = synchronized(lock) {
        val token = UUID.randomUUID().toString()
        connections[token] = Connection(tripId)
        obj("Url" to "/signalr/signalr", "ConnectionToken" to token, "ConnectionId" to token,
            "DisconnectTimeout" to 30.0, "TryWebSockets" to false,
            "ProtocolVersion" to "1.3", "LongPollDelay" to 0.0)
    }

    /** The first frame of a connection: its cursor and S=1 (started). */
    fun connect(token: String?): JsonObject = synchronized(lock) {
        val connection = connections[token] ?: refuse(404, "Unknown connection")
        obj("C" to connection.messages.size.toString(), "S" to 1, "M" to JsonArray())
    }

    /** Answers the messages after cursor [messageId], waiting up to POLL_WAIT_MS for one. */
    fun poll(token: String?, messageId: String?): JsonObject = synchronized(lock) {
        val cursor = messageId?.toIntOrNull() ?: 0
        val deadline = System.currentTimeMillis() + POLL_WAIT_MS
        var connection = connections[token] ?: refuse(404, "Unknown connection")
        while (connection.messages.size <= cursor && !closed) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) break
            lock.wait(left)
            connection = connections[token] ?: refuse(404, "Unknown connection")
        }
        val messages = connection.messages.drop(cursor)
        obj("C" to (cursor + messages.size).toString(), "M" to messages)
    }

    fun abort(token: String?) = synchronized(lock) {
        connections.remove(token)
        lock.notifyAll()
    }

    /** Relays [content] as a mobilerelay message of [type] ("Comment" or "TripUser") to the trip's connections. */
    fun send(tripId: Long, type: String, content: JsonObject, actorTripUserId: Long) = synchronized(lock) {
        val data = gson.toJson(obj("type" to type, "content" to content.deepCopy()))
        val message = obj("H" to "RenbeviaSignalRHub", "M" to "mobilerelay", "A" to listOf(data, tripId, actorTripUserId))
        connections.values.filter { it.tripId == tripId }.forEach { it.messages.add(message) }
        lock.notifyAll()
    }

    fun close() = synchronized(lock) {
        closed = true
        connections.clear()
        lock.notifyAll()
    }
}
