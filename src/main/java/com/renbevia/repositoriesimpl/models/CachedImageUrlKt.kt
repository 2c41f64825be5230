package com.renbevia.repositoriesimpl.models

/**
 * Must run on a managed object inside a write transaction.
 */
fun CachedImageUrl.delete() {
    deleteFromRealm()
}
