/*
 * Retrofit routes that register and remove a device push token on one shared registration path.
 * Both routes return the same response type.
 */
package com.renbevia.repositoriesimpl.routes

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface PushRoutes {

    @FormUrlEncoded
    @POST("/mobile-api/v1/push-notifications/registration")
    fun registerToken(
        @Field("deviceToken") token: String,
        @Field("tripId") tripId: Long?
    ): Observable<PushNotificationRegistrationResponse>


    /**
     * Removal is a DELETE with no form body, so the token travels as a query parameter.
     */
    @DELETE("/mobile-api/v1/push-notifications/registration")
    fun unregisterToken(
        @Query("deviceToken") token: String
    ): Observable<PushNotificationRegistrationResponse>

}
