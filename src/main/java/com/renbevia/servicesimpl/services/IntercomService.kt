/*
 * Declares setup with the Application, a nullable user setter, and an app id.
 */
package com.renbevia.servicesimpl.services

import android.app.Application
import com.renbevia.repositoriesimpl.models.User

interface IntercomService {
    fun init(application: Application)
    fun setUserId(user: User?)
    val intercomAppId: String
}
