package com.renbevia.repositoriesimpl

import com.renbevia.repositoriesimpl.routes.ActivityFeedRoutes
import com.renbevia.repositoriesimpl.routes.AggregateRoutes
import com.renbevia.repositoriesimpl.routes.CommentRoutes
import com.renbevia.repositoriesimpl.routes.LogRoutes
import com.renbevia.repositoriesimpl.routes.PushRoutes
import com.renbevia.repositoriesimpl.routes.TripDayRoutes
import com.renbevia.repositoriesimpl.routes.TripEventRoutes
import com.renbevia.repositoriesimpl.routes.TripIdeaRoutes
import com.renbevia.repositoriesimpl.routes.TripRoutes
import com.renbevia.repositoriesimpl.routes.UserRoutes
import com.renbevia.travefycommon.baseUrl
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers

/**
 * Builds one Retrofit instance per client and exposes a service proxy for each route interface.
 */
class RestHttpClient: HttpClient() {

    /**
     * Nullable only in type; init assigns it before any route property can be read, so the !!
     * below never throws.
     */
    private var retrofit: Retrofit? = null

    init {
        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(realmGson)) // GSON Gives back a Java object
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(Schedulers.io())) // runs on a background thread
                .client(okHttpClient) // specify http client
                .build()
    }

    /**
     * Each proxy is created on first access and then reused; lazy's default mode synchronizes that
     * first creation across threads.
     */
    internal val userRoutes: UserRoutes by lazy { retrofit!!.create(UserRoutes::class.java) }

    internal val tripRoutes: TripRoutes by lazy { retrofit!!.create(TripRoutes::class.java) }

    internal val tripDayRoutes: TripDayRoutes by lazy { retrofit!!.create(TripDayRoutes::class.java) }

    internal val tripEventRoutes: TripEventRoutes by lazy { retrofit!!.create(TripEventRoutes::class.java) }

    internal val tripIdeaRoutes: TripIdeaRoutes by lazy { retrofit!!.create(TripIdeaRoutes::class.java) }

    internal val logRoutes: LogRoutes by lazy { retrofit!!.create(LogRoutes::class.java) }

    internal val commentRoutes: CommentRoutes by lazy { retrofit!!.create(CommentRoutes::class.java) }

    internal val pushRoutes: PushRoutes by lazy { retrofit!!.create(PushRoutes::class.java) }

    internal val activityFeedRoutes: ActivityFeedRoutes by lazy { retrofit!!.create(ActivityFeedRoutes::class.java) }

    internal val aggregateRoutes: AggregateRoutes by lazy { retrofit!!.create(AggregateRoutes::class.java) }
}
