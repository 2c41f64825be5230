package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.models.CachedImageUrl
import com.renbevia.repositoriesimpl.repositories.CachedImageUrlRepository
import com.renbevia.travefycommon.extensions.safeSubscribe
import rx.a.b.a_2

class CachedImageUrlRepositoryImpl(httpClient: RestHttpClient): BaseRepositoryImpl<CachedImageUrl>(CachedImageUrl::class, httpClient), CachedImageUrlRepository {
    /**
     * Runs through where(), so it must be called on the main thread. A url counts as cached when a
     * row with that "url" value exists.
     */
    override fun isCached(url: String): Boolean = where { a("url", url).c() } != null

    override fun didCache(url: String) {
        // The write starts through executeTransactionAsync, so didCache must also be called from
        // the main thread.
        executeTransactionAsync {
            it.a(CachedImageUrl::class.java).url = url
        }.b(a_2.a()).safeSubscribe()
    }

}
