/*
 * Holds one shared instance of each service, exposed through its interface type and built on first
 * use. Every property uses a lazy delegate in Kotlin's default synchronized mode. Concurrent first
 * reads therefore create only one instance, and later reads return the cached one. Each
 * implementation is built with a no-argument constructor, so the shown code wires no service to
 * another and needs no order of access. Swapping an implementation means changing only the
 * constructor call inside its lazy block.
 */
package com.renbevia.servicesimpl

import com.renbevia.servicesimpl.services.ActivityFeedService
import com.renbevia.servicesimpl.services.AggregateService
import com.renbevia.servicesimpl.services.AttachmentService
import com.renbevia.servicesimpl.services.AuthenticationService
import com.renbevia.servicesimpl.services.CommentService
import com.renbevia.servicesimpl.services.ContactService
import com.renbevia.servicesimpl.services.ImagePrefetchService
import com.renbevia.servicesimpl.services.IntercomService
import com.renbevia.servicesimpl.services.LogService
import com.renbevia.servicesimpl.services.PushService
import com.renbevia.servicesimpl.services.RenbeviaHubService
import com.renbevia.servicesimpl.services.TripDayService
import com.renbevia.servicesimpl.services.TripEventService
import com.renbevia.servicesimpl.services.TripIdeaService
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.servicesimpl.services.implementations.ActivityFeedServiceImpl
import com.renbevia.servicesimpl.services.implementations.AggregateServiceImpl
import com.renbevia.servicesimpl.services.implementations.AttachmentServiceImpl
import com.renbevia.servicesimpl.services.implementations.AuthenticationServiceImpl
import com.renbevia.servicesimpl.services.implementations.CommentServiceImpl
import com.renbevia.servicesimpl.services.implementations.ContactServiceImpl
import com.renbevia.servicesimpl.services.implementations.ImagePrefetchServiceImpl
import com.renbevia.servicesimpl.services.implementations.IntercomServiceImpl
import com.renbevia.servicesimpl.services.implementations.LogServiceImpl
import com.renbevia.servicesimpl.services.implementations.PushServiceImpl
import com.renbevia.servicesimpl.services.implementations.RenbeviaHubServiceImpl
import com.renbevia.servicesimpl.services.implementations.TripDayServiceImpl
import com.renbevia.servicesimpl.services.implementations.TripEventServiceImpl
import com.renbevia.servicesimpl.services.implementations.TripIdeaServiceImpl
import com.renbevia.servicesimpl.services.implementations.TripServiceImpl
import com.renbevia.servicesimpl.services.implementations.UserServiceImpl

/**
 * As a Kotlin object this is a single process-wide instance, so each service, once built, lives
 * for the rest of the process and is never released or rebuilt.
 */
object ServiceLocator {

    /**
     * If a lazy initializer throws, the property is not marked initialized. The next read runs the
     * constructor again rather than caching the failure.
     */
    val activityFeedService: ActivityFeedService by lazy {
        ActivityFeedServiceImpl()
    }

    val aggregateService: AggregateService by lazy {
        AggregateServiceImpl()
    }

    val attachmentService: AttachmentService by lazy {
        AttachmentServiceImpl()
    }

    val authenticationService: AuthenticationService by lazy {
        AuthenticationServiceImpl()
    }

    val commentService: CommentService by lazy {
        CommentServiceImpl()
    }

    val contactService: ContactService by lazy {
        ContactServiceImpl()
    }

    val intercomService: IntercomService by lazy {
        IntercomServiceImpl()
    }

    val logService: LogService by lazy {
        LogServiceImpl()
    }

    val pushService: PushService by lazy {
        PushServiceImpl()
    }

    val renbeviaHubService: RenbeviaHubService by lazy {
        RenbeviaHubServiceImpl()
    }

    val tripDayService: TripDayService by lazy {
        TripDayServiceImpl()
    }

    val tripEventService: TripEventService by lazy {
        TripEventServiceImpl()
    }

    val tripIdeaService: TripIdeaService by lazy {
        TripIdeaServiceImpl()
    }

    val tripService: TripService by lazy {
        TripServiceImpl()
    }

    val userService: UserService by lazy {
        UserServiceImpl()
    }

    /**
     * This service is declared after the others, but being lazy its position here has no effect on
     * when it is created; only the first read of the property decides that.
     */
    val imagePrefetchService: ImagePrefetchService by lazy {
        ImagePrefetchServiceImpl()
    }
}
