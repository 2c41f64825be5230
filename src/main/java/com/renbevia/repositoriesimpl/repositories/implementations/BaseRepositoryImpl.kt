package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.findByIdAsync
import com.renbevia.repositoriesimpl.extensions.waitById
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.hasInternet
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import io.realm.at
import io.realm.bf
import io.realm.bh
import io.realm.g
import kotlin.reflect.KClass
import rx.b.e
import rx.c_2

/**
 * clazz must be the Java class matching T, because every query and id lookup below uses it.
 */
abstract class BaseRepositoryImpl<T: bf>(private val clazz: KClass<T>, val httpClient: RestHttpClient) {

    // Holds the main realm privately, so that nothing outside the repositories can read from it.
    companion object MainRealm {
        /**
         * One realm shared by all repositories and created on first use. Every accessor here
         * checks for the main thread before touching it.
         */
        private val mainRealm by lazy {
            at.o().apply { this as g
                a(true)
            }
        }
    }

    fun <R> loadDb(func: (at) -> R): R {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        return func(mainRealm)
    }
    fun<R> where(func: bh<T>.() -> R): R {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        return mainRealm.where().run(func)
    }

    fun at.where(): bh<T> = b(clazz.java)

    fun at.findById(id: Long, allowNull: Boolean = false): T? = findById(clazz, id, allowNull)
    fun at.findByIdAsync(id: Long): c_2<T?> = findByIdAsync(clazz, id)
    fun at.waitById(id: Long): c_2<T?> = waitById(clazz, id)

    /*
     * Loads an object from the database or the network. No special set up is needed in
     * the repository to access the integrated cache other than just using this. Optionally, we
     * can tell it how data should be fetched.
     */
    fun loadDbOrNetwork(id: Long, network: ()-> c_2<Unit>, fetchType: FetchType): c_2<SourcedData<T?>> {
        failOnBackgroundThread("Load can only be called from the main thread")

        var localObservable: c_2<SourcedData<T?>>? = null
        var networkObservable: c_2<SourcedData<T?>>? = null

        // Every type except NETWORK_ONLY builds the local branch, and every type except CACHE_ONLY
        // builds the network branch, so one of them may stay null.
        if (fetchType == FetchType.CACHE_AND_REFRESH || fetchType == FetchType.CACHE_ONLY || fetchType == FetchType.FIRST_SOURCE) {
            localObservable = c_2.a(
                    mainRealm.findByIdAsync(id).filterOutNulls().e { SourcedData(Source.DATABASE, it) },
                    c_2.b(SourcedData(Source.CACHE_MISS))
            ).a(1)
        }

        if (fetchType == FetchType.CACHE_AND_REFRESH || fetchType == FetchType.FIRST_SOURCE || fetchType == FetchType.NETWORK_ONLY) {
            // The network result carries no data. The emitted value is the object read back by id
            // from the main realm, so network() must have stored it there.
            networkObservable = network().observeOnMainThread().a(e<Unit, c_2<T?>> { mainRealm.waitById(id) })
                    .e { SourcedData(Source.NETWORK, it) }
        }

        // Without internet, CACHE_MISS entries are rejected for every fetch type, not only
        // CACHE_ONLY and FIRST_SOURCE.
        return if (fetchType == FetchType.CACHE_ONLY
                    || fetchType == FetchType.FIRST_SOURCE
                    || !hasInternet()) {
            c_2.a(localObservable, networkObservable).g { it.source != Source.CACHE_MISS }
        } else {
            c_2.a(localObservable, networkObservable)
        }
    }

    fun <R> executeTransactionAsync(func: (at) -> R): c_2<R> {
        failOnBackgroundThread("Async writes must be called from the main thread")

        // Runs func in an async transaction on a fresh realm, which is closed once the transaction ends.
        return c_2.a(c_2.a_2<R> { sub ->
            val realm = at.o()
            // Both end callbacks close the fresh realm, so each must keep its close() call or the
            // realm stays open.
            realm.a(at.a_2 { sub.a(func(it)) },
                    at.a_2.b_2 {
                        sub.a()
                        realm.close()
                    },
                    at.a_2.a_3 {
                        sub.a(it)
                        realm.close()
                    })
        })
    }

}
