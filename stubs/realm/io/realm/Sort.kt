// Stand-in for Realm (io.realm.Sort): the order of RealmQuery.findAllSorted.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
