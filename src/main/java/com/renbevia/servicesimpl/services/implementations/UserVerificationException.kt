package com.renbevia.servicesimpl.services.implementations

/**
 * Thrown when a logged-in user may not use this app, e.g. a pro user without native apps.
 */
class UserVerificationException(message: String) : RuntimeException(message)
