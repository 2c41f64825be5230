// Stand-in for Realm (io.realm.RealmQuery): conditions on the fields of one model class, read by
// reflection from the stored objects. A field name may be a path through links ("trip.id"); a
// null link on the way matches nothing. Conditions are joined by and; or() joins what comes before
// it and what comes after it by or, as Realm's query groups do.
package io.realm

import java.lang.reflect.Field

class RealmQuery<E : RealmModel> internal constructor(private val realm: BaseRealm, private val clazz: Class<E>) {

    private val groups = mutableListOf(mutableListOf<(Any) -> Boolean>())

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = add(fieldName) { sameValue(it, value) }

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = add(fieldName) { sameValue(it, value) }

    fun equalTo(fieldName: String, value: Long?): RealmQuery<E> = add(fieldName) { sameValue(it, value) }

    fun equalTo(fieldName: String, value: Boolean?): RealmQuery<E> = add(fieldName) { sameValue(it, value) }

    fun greaterThan(fieldName: String, value: Long): RealmQuery<E> = add(fieldName) { it != null && compareFieldValues(it, value) > 0 }

    fun contains(fieldName: String, value: String): RealmQuery<E> = add(fieldName) { it is String && it.contains(value) }

    fun or(): RealmQuery<E> {
        groups.add(mutableListOf())
        return this
    }

    fun count(): Long = find().size.toLong()

    /** The largest value of a number field over the matches, null if none has one. */
    fun max(fieldName: String): Number = platformType(extreme(fieldName, 1))

    /** The smallest value of a number field over the matches, null if none has one. */
    fun min(fieldName: String): Number = platformType(extreme(fieldName, -1))

    fun findAll(): RealmResults<E> = results(null, Sort.ASCENDING)

    /** Like findAll; the results are loaded at once. */
    fun findAllAsync(): RealmResults<E> = findAll()

    fun findAllSorted(fieldName: String, sortOrder: Sort): RealmResults<E> = results(fieldPath(fieldName), sortOrder)

    /** Like findAllSorted; the results are loaded at once. */
    fun findAllSortedAsync(fieldName: String, sortOrder: Sort): RealmResults<E> = findAllSorted(fieldName, sortOrder)

    /** The first match in store order, or null. */
    fun findFirst(): E = platformType(find().firstOrNull())

    private fun add(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        val path = fieldPath(fieldName)
        groups.last().add { obj -> follow(obj, path).let { it !== NoLink && test(it) } }
        return this
    }

    /** The fields along a dotted name, checked against the model classes as the query is built. */
    private fun fieldPath(fieldName: String): List<Field> {
        var type: Class<*> = clazz
        return fieldName.split('.').map { name ->
            val field = RealmStore.modelFields(type).firstOrNull { it.name == name }
                ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${type.simpleName}'.")
            type = field.type
            field
        }
    }

    private fun find(): List<E> = matches(groups.map { it.toList() }, null, Sort.ASCENDING)

    /** The results re-run these conditions, as they are at this call, whenever they refresh. */
    private fun results(sortPath: List<Field>?, sortOrder: Sort): RealmResults<E> {
        val conditions = groups.map { it.toList() }
        return RealmResults(realm) { matches(conditions, sortPath, sortOrder) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun matches(conditions: List<List<(Any) -> Boolean>>, sortPath: List<Field>?, sortOrder: Sort): List<E> = realm.store.read {
        val matches = realm.store.rows(clazz).filter { obj -> conditions.any { group -> group.all { it(obj) } } }
        val sorted = if (sortPath == null) matches else {
            val ascending = matches.sortedWith { a, b -> compareFieldValues(follow(a, sortPath), follow(b, sortPath)) }
            if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
        }
        sorted as List<E>
    }

    /** Whole numbers come back as Long, others as Double, as Realm's aggregates do. */
    private fun extreme(fieldName: String, sign: Int): Number? {
        val path = fieldPath(fieldName)
        return find().map { follow(it, path) }.filterIsInstance<Number>()
            .map { if (it is Double || it is Float) it.toDouble() else it.toLong() }
            .reduceOrNull { a, b -> if (sign * compareFieldValues(b, a) > 0) b else a }
    }

    private object NoLink

    private companion object {
        fun follow(obj: Any, path: List<Field>): Any? {
            var value: Any? = obj
            for (field in path) {
                value = field.get(value ?: return NoLink)
            }
            return value
        }

        fun sameValue(fieldValue: Any?, value: Any?): Boolean =
            if (fieldValue is Number && value is Number) compareFieldValues(fieldValue, value) == 0 else fieldValue == value

        /** Realm's order: null first, whole numbers of any width compared as numbers, then natural order. */
        @Suppress("UNCHECKED_CAST")
        fun compareFieldValues(a: Any?, b: Any?): Int = when {
            a == null || b == null -> (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
            a is Number && b is Number ->
                if (a is Double || a is Float || b is Double || b is Float) a.toDouble().compareTo(b.toDouble())
                else a.toLong().compareTo(b.toLong())
            else -> (a as Comparable<Any>).compareTo(b)
        }
    }
}
