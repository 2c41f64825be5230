// Stand-in for Realm (io.realm.annotations.PrimaryKey): marks the model field that holds the
// object's key. Realm.createObject gives a null numeric key 0, as Realm's new rows have it.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
