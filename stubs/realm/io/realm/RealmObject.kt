// Stand-in for Realm (io.realm.RealmObject): the superclass of the app's models. An object is
// managed once Realm.createObject or copyToRealm (or a link from a managed object, at commit) has
// put it in the in-memory store; the store hands out that same instance.
package io.realm

abstract class RealmObject : RealmModel {

    // Transient, so Gson (which reads the models) leaves these alone.
    @Transient
    internal var realmStore: RealmStore? = null
    @Transient
    internal var realmDeleted: Boolean = false

    /** Removes the object from the store, inside a write transaction; it is invalid afterwards. */
    fun deleteFromRealm() {
        val store = realmStore ?: throw IllegalArgumentException("Object not managed by Realm, so it cannot be removed.")
        store.checkInTransaction()
        if (!realmDeleted) store.remove(this)
    }

    /** False once deleted; an object never stored is valid. */
    fun isValid(): Boolean = !realmDeleted

    // Kotlin reads Realm's Java isValid() as a call and as the property isValid alike.
    val isValid: Boolean
        @JvmName("isValidProperty") get() = isValid()
}
