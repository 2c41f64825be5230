/*
 * Pairs a value with its origin; CACHE_MISS results carry null data.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

data class SourcedData<out T>(val source: Source, val data: T? = null)
