/*
 * Retrofit routes for reading and updating users and for several kinds of login. They also cover
 * the profile image upload and password reset and creation. Login routes send form-encoded fields
 * and return LoginUser.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.User
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface UserRoutes {

    @GET("/mobile-api/v1/users/{id}")
    fun getUser(@Path("id") id: Long): Observable<User>

    @FormUrlEncoded
    @POST("/mobile-api/v1/users/login")
    fun login(@Field("username") username: String, @Field("password") password: String): Observable<LoginUser>

    /**
     * Logs in with an invitation code together with a hashKey field.
     */
    @FormUrlEncoded
    @POST("/mobile-api/v1/users/login/creep-link")
    fun loginCreep(@Field("invitationCode") inviteCode: String, @Field("hashKey") hashKey: String): Observable<LoginUser>

    @FormUrlEncoded
    @POST("/mobile-api/v1/users/login/facebook")
    fun loginFacebook(@Field("accessToken") accessToken: String): Observable<LoginUser>

    @FormUrlEncoded
    @POST("/mobile-api/v1/users/login/inviteCode")
    fun loginInviteCode(@Field("inviteCode") inviteCode: String): Observable<LoginUser>

    /**
     * userId goes in the path while the body is the holder, which also carries a userId.
     */
    @PUT("/mobile-api/v1/users/{userId}")
    fun updateUser(@Path("userId") userId: Long, @Body updateUserParams: UpdateUserParamsHolder): Observable<User>

    /**
     * The part name embeds the filename "file.png" in the part's Content-Disposition header.
     */
    @Multipart
    @POST("/mobile-api/v1/users/profile-image")
    fun uploadUserImage(@Part("file\"; filename=\"file.png\" ") file: RequestBody): Observable<PhotoUploadResult>

    /**
     * POST with no body. The email is passed as a query parameter.
     */
    @POST("/mobile-api/v1/users/reset-password")
    fun forgotPassword(@Query("email") email: String): Observable<Unit>

    /**
     * Sends the new password as a form field and returns Unit.
     */
    @FormUrlEncoded
    @POST("/mobile-api/v1/users/add-password")
    fun createPassword(@Field("newPassword") password: String): Observable<Unit>

}
