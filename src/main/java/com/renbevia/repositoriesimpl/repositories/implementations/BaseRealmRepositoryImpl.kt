/*
 * Realm write helpers shared by the repository implementations. writeTransaction opens the default
 * realm off the main thread, runs a block in a transaction and returns the block's result. The
 * update helpers run inside such a block with its realm: one reconciles a stored list against a
 * network list, the other a single object.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.travefycommon.failOnMainThread

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

import kotlin.reflect.KClass

fun <T : RealmObject> updateOrCreateMany(netThings: RealmList<T>?, dbThings: RealmList<T>?, clazz: KClass<T>, updater: (oldThing: T, newThing: T) -> Unit, comparer: (oldThing: T, newThing: T) -> Boolean, deleter: (oldThing: T) -> Unit, realm: Realm) {
    if (netThings == null) {
        // Delete all
        dbThings?.forEach { deleter(it) }
        // A null network list empties the stored list after each item has been passed to the
        // deleter.
        dbThings?.clear()
    } else {
        // Verify list contents
        dbThings?.toList()?.forEach {
            // The comparer is called as (db, net) here but as (net, db) below, so it must give the
            // same answer either way.
            if (!netThings.any { netThing -> comparer(it, netThing) }) {
                // Not in the network list, remove from list and db
                dbThings.remove(it)
                deleter(it)
            }
        }

        // Insert or update items in list
        for (netThing in netThings) {
            val dbThing = dbThings?.find { comparer(netThing, it) }
            if (dbThing != null) {
                updater(dbThing, netThing)
            } else {
                // New objects go through the same updater as existing ones. If dbThings is null,
                // the object is created but added to no list.
                val thing = realm.createObject(clazz.java)
                updater(thing, netThing)
                dbThings?.add(thing)
            }
        }
    }
}

fun <T> writeTransaction(func: (realm: Realm) -> T): T {
    failOnMainThread("All writes must be done on a background thread")
    val realm = Realm.getDefaultInstance()
    var ret: T? = null
    try {
        realm.executeTransaction(Realm.Transaction {
            ret = func(it)
        })
    } finally {
        // Closing in finally releases the instance even when the block throws. The transaction is
        // then cancelled and the exception reaches the caller.
        realm.close()
    }
    // A block that returns null makes this throw NullPointerException after the commit.
    return ret!!
}

fun <T : RealmObject> updateOrCreateOne(netThing: T?, dbThing: T?, clazz: KClass<T>, updater: (oldThing: T, newThing: T) -> Unit, deleter: (T) -> Unit, realm: Realm, deleteIfNetNull: Boolean = true): T? {
    if (netThing != null) {
        // Update or create one
        val t = dbThing?.apply { updater(this, netThing) } ?: realm.createObject(clazz.java).apply { updater(this, netThing) }
        return t
    } else if (deleteIfNetNull) {
        // With deleteIfNetNull false, a null network value leaves the stored object untouched and
        // returns it.
        dbThing?.let(deleter)
        return null
    } else return dbThing
}
