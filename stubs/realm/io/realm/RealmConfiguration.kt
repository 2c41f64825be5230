// Stand-in for Realm (io.realm.RealmConfiguration): what Realm.setDefaultConfiguration is given.
// The stand-in's store is in memory, one per process: it needs no file (the context names none
// here) and never holds an older schema, so schemaVersion and migration are kept, not run.
package io.realm

import android.content.Context

class RealmConfiguration private constructor(builder: Builder) {

    internal val schemaVersion: Long = builder.schemaVersion
    internal val migration: RealmMigration? = builder.migration
    internal val modules: List<Any> = builder.modules

    @Suppress("UNUSED_PARAMETER")
    class Builder(context: Context) {
        internal var schemaVersion = 0L
        internal var migration: RealmMigration? = null
        internal var modules: List<Any> = emptyList()

        fun schemaVersion(schemaVersion: Long): Builder {
            require(schemaVersion >= 0) { "Realm schema version numbers must be 0 (zero) or higher. Yours was: $schemaVersion" }
            this.schemaVersion = schemaVersion
            return this
        }

        fun migration(migration: RealmMigration): Builder {
            this.migration = migration
            return this
        }

        /** Only instances of classes marked @RealmModule are accepted, as in Realm. */
        fun modules(baseModule: Any, vararg additionalModules: Any): Builder {
            modules = listOf(baseModule, *additionalModules).onEach {
                require(it.javaClass.isAnnotationPresent(io.realm.annotations.RealmModule::class.java)) {
                    "${it.javaClass.canonicalName} is not a RealmModule. Add @RealmModule to the class definition."
                }
            }
            return this
        }

        fun build(): RealmConfiguration = RealmConfiguration(this)
    }
}
