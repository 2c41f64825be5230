// Stand-in for Realm (io.realm.RealmChangeListener): called on the looper of the thread that
// registered it, after each committed write.
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(element: T)
}
