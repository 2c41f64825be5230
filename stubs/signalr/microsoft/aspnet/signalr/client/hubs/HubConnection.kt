// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry
// serves: a hub connection over SignalR 1.3 long polling (negotiate, connect, poll, abort) on a
// background thread, which hands each hub message to its HubProxy and, once started, reconnects
// after a failure; as the real client's, a start that fails ends it and fails start()'s future.
//
// Setting: the system property "signalr.server" (e.g. http://127.0.0.1:8080/), when set, takes the
// place of the scheme, host and port of the URL the app gives, so that the app's fixed hub hosts
// reach the backend stand-in (stubs/backend) on this machine; the path stays as the app gives it.
package microsoft.aspnet.signalr.client.hubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import microsoft.aspnet.signalr.client.LogLevel
import microsoft.aspnet.signalr.client.Logger
import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.SignalRFuture
import java.io.IOException
import java.net.URI
import java.net.URLEncoder

class HubConnection(url: String, private val queryString: String?, useDefaultUrl: Boolean, private val logger: Logger) {

    private val url: String = redirected(url).let { if (it.endsWith("/")) it else "$it/" } + if (useDefaultUrl) "signalr/" else ""
    private val proxies = HashMap<String, HubProxy>()

    @Volatile
    private var running = false

    @Volatile
    private var connectionToken: String? = null

    @Volatile
    var connectionId: String? = null
        private set

    private var thread: Thread? = null

    fun createHubProxy(hubName: String): HubProxy = proxies.getOrPut(hubName.lowercase()) { HubProxy(hubName) }

    fun start(): SignalRFuture<Void?> {
        running = true
        val started = SignalRFuture<Void?>()
        thread = Thread({ run(started) }, "SignalR $url").apply {
            isDaemon = true
            start()
        }
        return started
    }

    fun stop() {
        running = false
        thread?.interrupt()
        val token = connectionToken ?: return
        Thread({
            try {
                request("POST", "abort", "&transport=longPolling&connectionToken=${encode(token)}")
            } catch (e: IOException) {
                logger.log("Abort failed: $e", LogLevel.Information)
            }
        }, "SignalR abort").apply {
            isDaemon = true
            start()
        }
    }

    private fun run(started: SignalRFuture<Void?>) {
        while (running) {
            try {
                val negotiation = json(request("GET", "negotiate", ""))
                if (negotiation.get("ProtocolVersion")?.asString != PROTOCOL) {
                    throw IOException("Unsupported protocol version ${negotiation.get("ProtocolVersion")}")
                }
                val token = negotiation.get("ConnectionToken").asString
                connectionToken = token
                connectionId = negotiation.get("ConnectionId").asString
                val transport = "&transport=longPolling&connectionToken=${encode(token)}"
                var frame = json(request("GET", "connect", transport))
                logger.log("Connected to $url", LogLevel.Information)
                if (!started.isDone()) started.setResult(null)
                while (running) {
                    dispatch(frame)
                    frame = json(request("GET", "poll", transport + "&messageId=${encode(frame.get("C").asString)}"))
                }
            } catch (e: Exception) {
                if (!running) break
                if (!started.isDone()) {
                    logger.log("Start failed: $e", LogLevel.Critical)
                    started.triggerError(e)
                    break
                }
                logger.log("Connection failed, retrying: $e", LogLevel.Critical)
                try {
                    Thread.sleep(RETRY_DELAY_MS)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
        logger.log("Stopped", LogLevel.Information)
    }

    private fun dispatch(frame: JsonObject) {
        val messages = frame.getAsJsonArray("M") ?: return
        for (message in messages.map { it.asJsonObject }) {
            logger.log("Message: $message", LogLevel.Verbose)
            val proxy = proxies[message.get("H").asString.lowercase()] ?: continue
            proxy.invoke(message.get("M").asString, message.getAsJsonArray("A"))
        }
    }

    private fun request(method: String, action: String, parameters: String): String {
        val connectionData = "[" + proxies.values.joinToString(",") { "{\"name\":\"${it.hubName.lowercase()}\"}" } + "]"
        val address = "$url$action?clientProtocol=$PROTOCOL&connectionData=${encode(connectionData)}$parameters" +
            (queryString?.let { "&$it" } ?: "")
        return Platform.component.request(method, address, READ_TIMEOUT_MS)
    }

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun redirected(url: String): String {
        val server = System.getProperty(SERVER_PROPERTY)?.trimEnd('/') ?: return url
        return server + URI(url).rawPath
    }

    private companion object {
        const val SERVER_PROPERTY = "signalr.server"
        const val PROTOCOL = "1.3"
        const val READ_TIMEOUT_MS = 60_000
        const val RETRY_DELAY_MS = 2_000L
    }
}
