// Stand-in for Realm (io.realm.RealmMigration): the app's schema steps between versions. The
// stand-in's store starts empty in each process, so it never has an older schema to migrate.
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long)
}
