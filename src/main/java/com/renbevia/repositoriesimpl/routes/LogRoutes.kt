/*
 * Retrofit route that uploads a log file as a multipart POST and emits Unit when the call
 * finishes.
 */
package com.renbevia.repositoriesimpl.routes

import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

interface LogRoutes {

    @Multipart
    @POST("/rest-api/log/multiline")
    fun uploadLogFile(@Part("logfile\"; filename=\"logfile\" ")
                logFile: RequestBody): Observable<Unit>

}
