/*
 * Hands out increasing _realmId values for each RealmObject class. The first call for a class
 * seeds an AtomicLong from the stored maximum (41 yields 42), and every call increments under a
 * lock on the map.
 */
package com.renbevia.repositoriesimpl

import io.realm.Realm
import io.realm.RealmObject
import kotlin.reflect.KClass
import java.util.concurrent.atomic.AtomicLong

internal object PrimaryKeyGenerator {

    private val classesMap = hashMapOf<KClass<out RealmObject>, AtomicLong>()

    internal fun <T : RealmObject> getId(clazz: KClass<T>, realm: Realm): Long {
        synchronized(classesMap) {
            if (!classesMap.containsKey(clazz)) {
                val initialValue = realm.where(clazz.java).max("_realmId").toLong()
                classesMap[clazz] = AtomicLong(initialValue)
            }

            return classesMap[clazz]!!.incrementAndGet()
        }
    }

}
