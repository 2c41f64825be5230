package com.renbevia.repositoriesimpl.routes

/**
 * Answer of UserRoutes.uploadUserImage; result is the URL of the uploaded image.
 */
@Suppress("PropertyName")
class PhotoUploadResult {
    var result: String? = null
}
