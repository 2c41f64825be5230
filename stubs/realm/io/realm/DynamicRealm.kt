// Stand-in for Realm (io.realm.DynamicRealm): the untyped view a migration works on, its schema
// and its objects by class name, each a DynamicRealmObject.
package io.realm

class DynamicRealm internal constructor() {

    internal val objects = HashMap<String, MutableList<DynamicRealmObject>>()

    val schema: RealmSchema = RealmSchema(this)
}
