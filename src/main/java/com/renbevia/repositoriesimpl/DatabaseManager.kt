/*
 * Sets the default Realm configuration to schema version 17, with Migration for upgrades and
 * RealmModule for its classes.
 */
package com.renbevia.repositoriesimpl

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

object DatabaseManager {

        fun setup(context: Context) {
            Realm.setDefaultConfiguration(RealmConfiguration.Builder(context).schemaVersion(17L).migration(Migration()).modules(RealmModule()).build())
        }

}
