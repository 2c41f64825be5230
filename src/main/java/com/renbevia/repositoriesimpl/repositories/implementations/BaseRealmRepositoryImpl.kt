package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.travefycommon.failOnMainThread

import io.realm.at
import io.realm.ba
import io.realm.bf

import kotlin.reflect.KClass

/**
 * A null netThings deletes everything. If dbThings is null, new objects are still created but
 * attached to no list.
 */
fun <T : bf> updateOrCreateMany(netThings: ba<T>?, dbThings: ba<T>?, clazz: KClass<T>, updater: (oldThing: T, newThing: T) -> Unit, comparer: (oldThing: T, newThing: T) -> Boolean, deleter: (oldThing: T) -> Unit, realm: at) {
    if (netThings == null) {
        // Delete all
        dbThings?.forEach { deleter(it) }
        dbThings?.clear()
    } else {
        // Verify list contents
        dbThings?.toList()?.forEach {
            if (!netThings.any { netThing -> comparer(it, netThing) }) {
                // Not in the network list, remove from list and db
                dbThings.remove(it)
                deleter(it)
            }
        }

        // Insert or update items in list
        for (netThing in netThings) {
            // comparer is called with its arguments in both orders, so it must be symmetric.
            val dbThing = dbThings?.find { comparer(netThing, it) }
            if (dbThing != null) {
                updater(dbThing, netThing)
            } else {
                val thing = realm.a(clazz.java)
                updater(thing, netThing)
                dbThings?.a(thing)
            }
        }
    }
}

fun <T> writeTransaction(func: (realm: at) -> T): T {
    failOnMainThread("All writes must be done on a background thread")
    val realm = at.o()
    var ret: T? = null
    realm.a(at.a_2 {
        ret = func(it)
    })
    realm.close()
    // func must not return null, because !! would then throw NullPointerException.
    return ret!!
}

/**
 * With a null netThing, it deletes and returns null, or returns dbThing untouched if
 * deleteIfNetNull is false.
 */
fun <T : bf> updateOrCreateOne(netThing: T?, dbThing: T?, clazz: KClass<T>, updater: (oldThing: T, newThing: T) -> Unit, deleter: (T) -> Unit, realm: at, deleteIfNetNull: Boolean = true): T? {
    if (netThing != null) {
        // Update or create one
        val t = dbThing?.apply { updater(this, netThing) } ?: realm.a(clazz.java).apply { updater(this, netThing) }
        return t
    } else if (deleteIfNetNull) {
        dbThing?.let(deleter)
        return null
    } else return dbThing
}
