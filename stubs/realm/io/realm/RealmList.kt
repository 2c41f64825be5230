// Stand-in for Realm (io.realm.RealmList): the list type of the models' to-many links, a plain
// ArrayList. Objects added to the list of a managed object are stored at the commit, and deleted
// ones drop out of it then.
package io.realm

class RealmList<E : RealmModel> : ArrayList<E>() {

    /** Deletes every object of the list from the store and empties the list; false if it was empty. */
    fun deleteAllFromRealm(): Boolean {
        if (isEmpty()) return false
        toList().forEach { (it as RealmObject).deleteFromRealm() }
        clear()
        return true
    }
}
