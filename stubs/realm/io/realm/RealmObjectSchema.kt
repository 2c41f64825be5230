// Stand-in for Realm (io.realm.RealmObjectSchema): one class of a DynamicRealm's schema, its fields,
// indexes and primary key. Changes to fields carry over to the class's objects: a new field gets
// its type's default, a renamed or removed one is renamed or removed in every object.
package io.realm

class RealmObjectSchema internal constructor(private val realm: DynamicRealm, internal var className: String) {

    fun interface Function {
        fun apply(obj: DynamicRealmObject)
    }

    /** Field name to its type: a Class, or the linked class's schema (in a list for a list field). */
    private val fields = LinkedHashMap<String, Any>()
    private val nullable = HashSet<String>()
    private val indexed = HashSet<String>()
    private var primaryKey: String? = null

    private val objects: List<DynamicRealmObject> get() = realm.objects[className] ?: emptyList()

    /** A primitive type makes a required field and a boxed type, String or Date a nullable one. */
    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute): RealmObjectSchema {
        val default: Any? = when (fieldType) {
            java.lang.Long.TYPE, Integer.TYPE, java.lang.Short.TYPE, java.lang.Byte.TYPE -> 0L
            java.lang.Double.TYPE, java.lang.Float.TYPE -> 0.0
            java.lang.Boolean.TYPE -> false
            else -> null
        }
        newField(fieldName, fieldType, default)
        if (!fieldType.isPrimitive) nullable.add(fieldName)
        if (FieldAttribute.INDEXED in attributes) addIndex(fieldName)
        if (FieldAttribute.PRIMARY_KEY in attributes) addPrimaryKey(fieldName)
        return this
    }

    fun addRealmObjectField(fieldName: String, objectSchema: RealmObjectSchema): RealmObjectSchema {
        newField(fieldName, objectSchema, null)
        return this
    }

    fun addRealmListField(fieldName: String, objectSchema: RealmObjectSchema): RealmObjectSchema {
        newField(fieldName, listOf(objectSchema), null)
        objects.forEach { it.values[fieldName] = ArrayList<DynamicRealmObject>() }
        return this
    }

    fun removeField(fieldName: String): RealmObjectSchema {
        requireField(fieldName)
        fields.remove(fieldName)
        nullable.remove(fieldName)
        indexed.remove(fieldName)
        if (primaryKey == fieldName) primaryKey = null
        objects.forEach { it.values.remove(fieldName) }
        return this
    }

    fun renameField(currentFieldName: String, newFieldName: String): RealmObjectSchema {
        requireField(currentFieldName)
        require(!fields.containsKey(newFieldName)) { "Field already exists in '$className': $newFieldName" }
        fields[newFieldName] = fields.remove(currentFieldName)!!
        if (nullable.remove(currentFieldName)) nullable.add(newFieldName)
        if (indexed.remove(currentFieldName)) indexed.add(newFieldName)
        if (primaryKey == currentFieldName) primaryKey = newFieldName
        objects.forEach { it.values[newFieldName] = it.values.remove(currentFieldName) }
        return this
    }

    fun hasField(fieldName: String): Boolean = fields.containsKey(fieldName)

    fun setNullable(fieldName: String, nullable: Boolean): RealmObjectSchema {
        requireField(fieldName)
        if (nullable) this.nullable.add(fieldName) else this.nullable.remove(fieldName)
        return this
    }

    fun addIndex(fieldName: String): RealmObjectSchema {
        requireField(fieldName)
        check(indexed.add(fieldName)) { "Field is already indexed: $fieldName" }
        return this
    }

    /** Makes the field the primary key, indexed as Realm's keys are. */
    fun addPrimaryKey(fieldName: String): RealmObjectSchema {
        requireField(fieldName)
        check(primaryKey == null) { "A primary key is already defined" }
        primaryKey = fieldName
        indexed.add(fieldName)
        return this
    }

    fun removePrimaryKey(): RealmObjectSchema {
        val key = primaryKey ?: throw IllegalStateException("$className doesn't have a primary key.")
        indexed.remove(key)
        primaryKey = null
        return this
    }

    fun hasPrimaryKey(): Boolean = primaryKey != null

    /** Calls the function on every object of the class. */
    fun transform(function: Function): RealmObjectSchema {
        objects.forEach { function.apply(it) }
        return this
    }

    private fun newField(fieldName: String, type: Any, default: Any?) {
        require(!fields.containsKey(fieldName)) { "Field already exists in '$className': $fieldName" }
        fields[fieldName] = type
        objects.forEach { it.values[fieldName] = default }
    }

    private fun requireField(fieldName: String) =
        require(fields.containsKey(fieldName)) { "Field name doesn't exist on object '$className': $fieldName" }
}
