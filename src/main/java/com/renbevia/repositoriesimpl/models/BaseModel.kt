/*
 * Gives Realm models a common, nullable _realmId property for merge code.
 */
package com.renbevia.repositoriesimpl.models

interface BaseModel {
    var _realmId: Long?
}
