// Stand-in for Realm (io.realm.annotations.RealmModule): marks the class whose instance is passed
// to RealmConfiguration.Builder.modules; the builder accepts only instances of classes marked so.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RealmModule
