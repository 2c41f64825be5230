/*
 * An empty annotated class that marks the Realm module for the configuration.
 */
package com.renbevia.repositoriesimpl

@io.realm.annotations.RealmModule
internal class RealmModule
