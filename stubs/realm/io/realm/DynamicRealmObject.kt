// Stand-in for Realm (io.realm.DynamicRealmObject): one object of a DynamicRealm, its field values
// by name.
package io.realm

class DynamicRealmObject internal constructor(internal val values: MutableMap<String, Any?>) {

    fun getLong(fieldName: String): Long = (value(fieldName) as Number).toLong()

    fun setLong(fieldName: String, value: Long) {
        value(fieldName)
        values[fieldName] = value
    }

    private fun value(fieldName: String): Any? {
        require(values.containsKey(fieldName)) { "Illegal Argument: Field not found: $fieldName" }
        return values[fieldName]
    }
}
