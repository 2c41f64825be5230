// Stand-in for Realm (io.realm.RealmModel): the interface of every model class. Here every model
// extends RealmObject, which keeps the object's place in the in-memory store.
package io.realm

interface RealmModel
