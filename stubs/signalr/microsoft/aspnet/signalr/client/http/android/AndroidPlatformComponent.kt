// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry
// serves: the platform component, which makes the HTTP requests of a HubConnection.
package microsoft.aspnet.signalr.client.http.android

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class AndroidPlatformComponent {

    /** Answers the body of [method] [url]; a non-2xx status throws IOException. */
    internal fun request(method: String, url: String, readTimeoutMs: Int): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = readTimeoutMs
            if (method == "POST") {
                connection.doOutput = true
                connection.outputStream.close()
            }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code from $url")
            return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
