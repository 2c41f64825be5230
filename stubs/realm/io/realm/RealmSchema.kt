// Stand-in for Realm (io.realm.RealmSchema): the classes of a DynamicRealm by name.
package io.realm

class RealmSchema internal constructor(private val realm: DynamicRealm) {

    private val classes = LinkedHashMap<String, RealmObjectSchema>()

    fun create(className: String): RealmObjectSchema {
        require(!classes.containsKey(className)) { "Class already exists: $className" }
        return RealmObjectSchema(realm, className).also { classes[className] = it }
    }

    /** The class of that name, or null (as Realm's Java method returns it) if there is none. */
    fun get(className: String): RealmObjectSchema = platformType(classes[className])

    fun getAll(): Set<RealmObjectSchema> = LinkedHashSet(classes.values)

    /** Removes the class and its objects. */
    fun remove(className: String) {
        require(classes.remove(className) != null) { "Cannot remove class because it is not in this Realm: $className" }
        realm.objects.remove(className)
    }

    /** Renames the class; its objects go with it. */
    fun rename(oldClassName: String, newClassName: String): RealmObjectSchema {
        require(!classes.containsKey(newClassName)) { "$newClassName cannot be used as a new class name: it already exists." }
        val schema = classes.remove(oldClassName)
            ?: throw IllegalArgumentException("$oldClassName cannot be renamed because it does not exist.")
        schema.className = newClassName
        classes[newClassName] = schema
        realm.objects.remove(oldClassName)?.let { realm.objects[newClassName] = it }
        return schema
    }
}
