package com.renbevia.repositoriesimpl.extensions

import com.renbevia.travefycommon.extensions.filterOutNulls
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import kotlin.reflect.KClass
import rx.Observable

/**
 * Looks an object up by its network "id" field, not by the local _realmId. A missing object gives
 * null whether or not allowNull is set; the callers on the main realm pass true.
 */
@Suppress("UNUSED_PARAMETER")
fun <T : RealmModel> Realm.findById(clazz: KClass<T>, id: Long, allowNull: Boolean = false): T? =
        where(clazz.java).equalTo("id", id).findFirst()

/**
 * Emits the object with that network id once, or null when none is stored, and completes.
 */
fun <T : RealmModel> Realm.findByIdAsync(clazz: KClass<T>, id: Long): Observable<T?> =
        where(clazz.java).equalTo("id", id).findAllAsync().loaded().take(1).map { it.firstOrNull() }

/**
 * Waits until an object with that network id is stored in this realm, emits it and completes.
 */
fun <T : RealmModel> Realm.waitById(clazz: KClass<T>, id: Long): Observable<T> =
        where(clazz.java).equalTo("id", id).findAllAsync().loaded().map { it.firstOrNull() }.filterOutNulls().take(1)

/**
 * Emits the matching objects now and again after every write that changes them.
 */
fun <T : RealmModel> RealmQuery<T>.monitorAsync(): Observable<List<T>> =
        findAllAsync().loaded().map<List<T>> { it }

/**
 * Emits the first match now and again after every write, null while nothing matches.
 */
fun <T : RealmModel> RealmQuery<T>.monitorSingleAsync(): Observable<T?> =
        findAllAsync().loaded().map { it.firstOrNull() }

/**
 * Like monitorAsync, with the objects sorted by [field].
 */
fun <T : RealmModel> RealmQuery<T>.monitorSortedAsync(field: String, sort: Sort = Sort.ASCENDING): Observable<List<T>> =
        findAllSortedAsync(field, sort).loaded().map<List<T>> { it }

/**
 * Emits the number of matching objects now and again after every write.
 */
fun <T : RealmModel> RealmQuery<T>.monitorCount(): Observable<Int> =
        findAllAsync().loaded().map { it.size }

/**
 * The results' changes, delivered on the looper of the thread that made the query, from the first
 * time the async query has finished.
 */
private fun <T : RealmModel> RealmResults<T>.loaded(): Observable<RealmResults<T>> =
        asObservable().filter { it.isLoaded }
