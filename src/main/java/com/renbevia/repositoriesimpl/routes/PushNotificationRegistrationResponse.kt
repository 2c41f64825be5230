/*
 * Body returned when a push token is registered or removed, holding the endpointArn string.
 */
package com.renbevia.repositoriesimpl.routes

data class PushNotificationRegistrationResponse(
    val endpointArn: String
)
