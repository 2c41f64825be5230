// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry
// serves: the logger the app hands to HubConnection.
package microsoft.aspnet.signalr.client

interface Logger {
    fun log(message: String, level: LogLevel)
}

enum class LogLevel {
    Critical, Information, Verbose
}
