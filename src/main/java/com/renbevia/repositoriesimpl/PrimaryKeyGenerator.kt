package com.renbevia.repositoriesimpl

import io.realm.at
import io.realm.bf
import kotlin.g.b_2
import java.util.concurrent.atomic.AtomicLong

internal object PrimaryKeyGenerator {

    private val classesMap = hashMapOf<b_2<out bf>, AtomicLong>()

    /**
     * On the first call per class, a counter is seeded from the realm's _realmId value; seed 41
     * gives 42, then 43. The realm is not read again for that class after that.
     */
    internal fun <T : bf> getId(clazz: b_2<T>, realm: at): Long {
        synchronized(classesMap) {
            if (!classesMap.containsKey(clazz)) {
                val initialValue = realm.b(clazz.java).a("_realmId").toLong()
                classesMap[clazz] = AtomicLong(initialValue)
            }

            return classesMap[clazz]!!.incrementAndGet()
        }
    }

}
