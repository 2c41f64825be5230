/*
 * Hands out one process-wide instance of each repository, typed by its interface so the concrete
 * class is chosen only here. Every property is built on first read through Kotlin's lazy delegate
 * and reused afterwards. All repositories except the hub one share one lazily created
 * RestHttpClient, and callers need no set call order.
 */
package com.renbevia.repositoriesimpl

import com.renbevia.repositoriesimpl.repositories.ActivityFeedEventRepository
import com.renbevia.repositoriesimpl.repositories.AggregateRepository
import com.renbevia.repositoriesimpl.repositories.CachedImageUrlRepository
import com.renbevia.repositoriesimpl.repositories.CommentRepository
import com.renbevia.repositoriesimpl.repositories.LogRepository
import com.renbevia.repositoriesimpl.repositories.PushRepository
import com.renbevia.repositoriesimpl.repositories.RenbeviaHubRepository
import com.renbevia.repositoriesimpl.repositories.TripDayRepository
import com.renbevia.repositoriesimpl.repositories.TripEventRepository
import com.renbevia.repositoriesimpl.repositories.TripIdeaRepository
import com.renbevia.repositoriesimpl.repositories.TripReportRepository
import com.renbevia.repositoriesimpl.repositories.TripRepository
import com.renbevia.repositoriesimpl.repositories.UserRepository
import com.renbevia.repositoriesimpl.repositories.implementations.ActivityFeedEventRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.AggregateRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.CachedImageUrlRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.CommentRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.LogRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.PushRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.RenbeviaHubRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.TripDayRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.TripEventRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.TripIdeaRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.TripReportRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.TripRepositoryImpl
import com.renbevia.repositoriesimpl.repositories.implementations.UserRepositoryImpl

/**
 * As a Kotlin object the locator is itself a single instance, so each lazy value below is cached
 * after its first successful creation.
 */
object RepositoryLocator {

    /**
     * Private so callers reach it only through the repositories; the first read of any repository
     * that takes it builds it.
     */
    private val restHttpClient: RestHttpClient by lazy {
        RestHttpClient()
    }

    /**
     * Like each property below, this uses the default synchronized lazy mode, so concurrent first
     * reads get the same object; if the initializer throws, the next read tries again.
     */
    val activityFeedRepository: ActivityFeedEventRepository by lazy {
        ActivityFeedEventRepositoryImpl(restHttpClient)
    }

    val aggregateRepository: AggregateRepository by lazy {
        AggregateRepositoryImpl(restHttpClient)
    }

    val commentRepository: CommentRepository by lazy {
        CommentRepositoryImpl(restHttpClient)
    }

    val logRepository: LogRepository by lazy {
        LogRepositoryImpl(restHttpClient)
    }

    val pushRepository: PushRepository by lazy {
        PushRepositoryImpl(restHttpClient)
    }

    /**
     * Built without the shared client, so reading only this never creates RestHttpClient.
     */
    val renbeviaHubRepository: RenbeviaHubRepository by lazy {
        RenbeviaHubRepositoryImpl()
    }

    val tripDayRepository: TripDayRepository by lazy {
        TripDayRepositoryImpl(restHttpClient)
    }

    val tripEventRepository: TripEventRepository by lazy {
        TripEventRepositoryImpl(restHttpClient)
    }

    val tripIdeaRepository: TripIdeaRepository by lazy {
        TripIdeaRepositoryImpl(restHttpClient)
    }

    val tripRepository: TripRepository by lazy {
        TripRepositoryImpl(restHttpClient)
    }

    val tripReportRepository: TripReportRepository by lazy {
        TripReportRepositoryImpl(restHttpClient)
    }

    val userRepository: UserRepository by lazy {
        UserRepositoryImpl(restHttpClient)
    }

    /**
     * Swapping this implementation needs a change only here, since callers see just the interface.
     */
    val cachedImageUrlRepository: CachedImageUrlRepository by lazy {
        CachedImageUrlRepositoryImpl(restHttpClient)
    }
}
