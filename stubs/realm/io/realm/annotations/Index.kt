// Stand-in for Realm (io.realm.annotations.Index): marks an indexed model field. The in-memory
// store of the stand-in scans its objects, so an index changes nothing there.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Index
