/*
 * Wraps the update params for the request body. updateUserParams and user refer to the same
 * instance.
 */
package com.renbevia.repositoriesimpl.routes

class UpdateUserParamsHolder(val updateUserParams: UpdateUserParams) {
    val user = updateUserParams

}
