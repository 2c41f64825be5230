/*
 * Fields for a user profile update. imageUrl may be null when no image is set.
 */
package com.renbevia.repositoriesimpl.routes

data class UpdateUserParams(
    val userId: Long,
    val fullName: String,
    val username: String,
    val imageUrl: String?
)
