package com.renbevia.repositoriesimpl.repositories.implementations

/**
 * FIRST_SOURCE:    load from db, then fetch from network; cache misses are skipped
 * NETWORK_ONLY:    fetch from network, then load the result from db
 * CACHE_ONLY:      load only from db and don't fetch from network
 * CACHE_AND_REFRESH: load from db, then fetch from network
 */
enum class FetchType {
    FIRST_SOURCE,
    NETWORK_ONLY,
    CACHE_ONLY,
    /**
     * CACHE_AND_REFRESH emits CACHE_MISS only while hasInternet() is true.
     */
    CACHE_AND_REFRESH
}
