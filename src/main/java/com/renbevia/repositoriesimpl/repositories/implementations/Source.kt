package com.renbevia.repositoriesimpl.repositories.implementations

enum class Source {
    /**
     * loadDbOrNetwork never produces MEMORY, only the other three.
     */
    MEMORY, // Data fetched from in-memory object cache
    DATABASE, // Data fetched from Realm
    NETWORK, // Data fetched from network
    CACHE_MISS // Data were not present in the DB
}
