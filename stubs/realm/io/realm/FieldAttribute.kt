// Stand-in for Realm (io.realm.FieldAttribute): what RealmObjectSchema.addField may mark a field as.
package io.realm

enum class FieldAttribute {
    INDEXED,
    PRIMARY_KEY
}
