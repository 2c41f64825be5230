/*
 * Queries and records image URLs; isCached accepts null, didCache does not.
 */
package com.renbevia.repositoriesimpl.repositories

interface CachedImageUrlRepository {

	fun isCached(url: String?): Boolean
	fun didCache(url: String)
}
