package com.renbevia.repositoriesimpl.models

/**
 * Removes the managed row; the object is invalid afterwards.
 */
fun Authentication.delete() {
    deleteFromRealm()
}
