package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.findByIdAsync
import com.renbevia.repositoriesimpl.extensions.waitById
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.hasInternet
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import kotlin.reflect.KClass
import rx.functions.Func1
import rx.Observable

/**
 * clazz must be the Java class matching T, because every query and id lookup below uses it.
 */
abstract class BaseRepositoryImpl<T: RealmObject>(private val clazz: KClass<T>, val httpClient: RestHttpClient) {

    // Holds the main realm privately, so that nothing outside the repositories can read from it.
    companion object MainRealm {
        /**
         * One realm shared by all repositories and created on first use. Every accessor here
         * checks for the main thread before touching it.
         */
        @JvmStatic protected val mainRealm by lazy {
            Realm.getDefaultInstance().apply {
                setAutoRefresh(true)
            }
        }
    }

    fun <R> loadDb(func: (Realm) -> R): R {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        return func(mainRealm)
    }
    fun<R> where(func: RealmQuery<T>.() -> R): R {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
        return where(mainRealm).run(func)
    }

    fun where(realm: Realm): RealmQuery<T> = realm.where(clazz.java)

    fun findById(realm: Realm, id: Long, allowNull: Boolean = false): T? = realm.findById(clazz, id, allowNull)
    fun Realm.findByIdAsync(id: Long): Observable<T?> = findByIdAsync(clazz, id)
    fun Realm.waitById(id: Long): Observable<T> = waitById(clazz, id)

    /*
     * Loads an object from the database or the network. No special set up is needed in
     * the repository to access the integrated cache other than just using this. Optionally, we
     * can tell it how data should be fetched.
     */
    fun loadDbOrNetwork(id: Long, networkLoadFunc: ()-> Observable<Unit>, fetchType: FetchType): Observable<SourcedData<T>> {
        failOnBackgroundThread("Load can only be called from the main thread")

        var localObservable: Observable<SourcedData<T>> = Observable.empty()
        var networkObservable: Observable<SourcedData<T>> = Observable.empty()

        // Every type except NETWORK_ONLY builds the local branch, and every type except CACHE_ONLY
        // builds the network branch, so one of them may stay empty.
        if (fetchType == FetchType.CACHE_AND_REFRESH || fetchType == FetchType.CACHE_ONLY || fetchType == FetchType.FIRST_SOURCE) {
            localObservable = Observable.concat(
                    mainRealm.findByIdAsync(id).filterOutNulls().map { SourcedData(Source.DATABASE, it) },
                    Observable.just(SourcedData(Source.CACHE_MISS))
            ).take(1)
        }

        if (fetchType == FetchType.CACHE_AND_REFRESH || fetchType == FetchType.FIRST_SOURCE || fetchType == FetchType.NETWORK_ONLY) {
            // The network result carries no data. The emitted value is the object read back by id
            // from the main realm, so network() must have stored it there.
            networkObservable = networkLoadFunc().observeOnMainThread().concatMap(Func1<Unit, Observable<T>> { mainRealm.waitById(id) })
                    .map { SourcedData(Source.NETWORK, it) }
        }

        // Without internet, CACHE_MISS entries are rejected for every fetch type, not only
        // CACHE_ONLY and FIRST_SOURCE.
        return if (fetchType == FetchType.CACHE_ONLY
                    || fetchType == FetchType.FIRST_SOURCE
                    || !hasInternet()) {
            Observable.concat(localObservable, networkObservable).takeFirst { it.source != Source.CACHE_MISS }
        } else {
            Observable.concat(localObservable, networkObservable)
        }
    }

    fun <R> executeTransactionAsync(func: (Realm) -> R): Observable<R> {
        failOnBackgroundThread("Async writes must be called from the main thread")

        // Runs func in an async transaction on a fresh realm, which is closed once the transaction ends.
        return Observable.create(Observable.OnSubscribe<R> { sub ->
            val realm = Realm.getDefaultInstance()
            var result: R? = null
            // Both end callbacks close the fresh realm, so each must keep its close() call or the
            // realm stays open. The result is emitted only once the transaction has committed.
            realm.executeTransactionAsync(Realm.Transaction { result = func(it) },
                    Realm.Transaction.OnSuccess {
                        @Suppress("UNCHECKED_CAST")
                        sub.onNext(result as R)
                        sub.onCompleted()
                        realm.close()
                    },
                    Realm.Transaction.OnError {
                        sub.onError(it)
                        realm.close()
                    })
        })
    }

}
