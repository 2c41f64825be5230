package com.renbevia.renbevia.core.uibases

import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.hasChat
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.CommentService
import com.renbevia.servicesimpl.services.RenbeviaHubService
import com.renbevia.renbevia.core.managers.AppState
import com.renbevia.renbevia.core.managers.AppStateManager
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.globalContext
import rx.Subscription
import java.util.concurrent.TimeUnit

abstract class BaseTripPresenter<T : BaseTripInteractor>(interactor: T) : BaseUserPresenter<T>(interactor),
        IBaseTripPresenter {
    open val requiresChat = false

    private val renbeviaHubService = ServiceLocator.renbeviaHubService
    private val commentService = ServiceLocator.commentService

    private var hubSubscription: Subscription? = null
    private var hasSetupChat = false

    /**
     * Computed once, on first access, from the constructor's interactor.
     */
    override val tripId: Long by lazy { interactor.tripId }
    override val tripUserId: Long by lazy { interactor.tripUserId }

    /**
     * Only presenters with requiresChat watch the trip; null trips are ignored. A new view sets up
     * the chat again, as the old view's teardown cancelled its subscriptions.
     */
    override fun onViewCreated() {
        hasSetupChat = false
        if (requiresChat) {
            ServiceLocator.tripService.monitorTripAsync(tripId).debounce(200L, TimeUnit.MILLISECONDS).subscribeOnLifecycle({ trip ->
                if (trip != null) setupChat(trip)
            })
        }
    }

    /**
     * Without chat, the hub entry is unsubscribed and the flag resets, so setup can run again if the
     * trip later has chat. With chat, setup runs once until then.
     */
    private fun setupChat(trip: Trip) {
        if (!trip.hasChat()) {
            hubSubscription?.unsubscribe()
            hasSetupChat = false
        } else if (!hasSetupChat) {
            // Connects the hub and refreshes comments only while the state reads CONNECTED; any
            // other state unsubscribes the current hub entry. It stops with the view.
            ReactiveNetwork.observeNetworkConnectivity(globalContext).observeOnMainThread().subscribeOnLifecycle({ connectivity ->
                if (connectivity.state != NetworkInfo.State.CONNECTED){
                    hubSubscription?.unsubscribe()
                } else {
                    hubSubscription = renbeviaHubService.establishConnection(tripId, tripUserId).subscribeOnLifecycle()
                    commentService.refreshComments(tripId).subscribeOnLifecycle()
                }
            })

            hasSetupChat = true
            // Foreground reconnects the hub and refreshes comments; background unsubscribes the
            // hub entry.
            AppStateManager.monitorAppState().skip(1).observeOnMainThread().subscribeOnLifecycle({ appState ->
                when (appState) {
                    AppState.FOREGROUND -> {
                        hubSubscription = renbeviaHubService.establishConnection(tripId, tripUserId).subscribeOnLifecycle()
                        commentService.refreshComments(tripId).subscribeOnLifecycle()
                    }
                    AppState.BACKGROUND -> hubSubscription?.unsubscribe()
                }
            })
        }
    }
}
