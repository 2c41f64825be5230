// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry
// serves: holds the platform component that HubConnection makes its HTTP requests with.
package microsoft.aspnet.signalr.client

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent

object Platform {
    internal var component = AndroidPlatformComponent()

    @JvmStatic
    fun loadPlatformComponent(platformComponent: AndroidPlatformComponent) {
        component = platformComponent
    }
}
