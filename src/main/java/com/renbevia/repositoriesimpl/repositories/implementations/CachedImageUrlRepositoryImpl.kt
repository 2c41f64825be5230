/*
 * Records image URLs in the main realm and reports whether a URL is recorded, using the base
 * class's main-thread query for reads and its async transaction for writes.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.models.CachedImageUrl
import com.renbevia.repositoriesimpl.repositories.CachedImageUrlRepository
import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.android.schedulers.AndroidSchedulers

class CachedImageUrlRepositoryImpl(httpClient: RestHttpClient): BaseRepositoryImpl<CachedImageUrl>(CachedImageUrl::class, httpClient), CachedImageUrlRepository {
    /**
     * Where fails off the main thread, so callers must be on it.
     */
    override fun isCached(url: String?): Boolean = where { equalTo("url", url).findFirst() } != null

    override fun didCache(url: String) {
        executeTransactionAsync {
            it.createObject(CachedImageUrl::class.java).url = url
        }.subscribeOn(AndroidSchedulers.mainThread()).safeSubscribe()
    }

}
