// Stand-in for Realm: the in-memory object store behind every Realm instance, one for the whole
// process (so it outlives the app's objects, as a database file would, but not the process).
// Models are the app's own classes; the store keeps the very instances it hands out, one list per
// class in insertion order.
package io.realm

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

internal class RealmStore private constructor() {

    /** Held from beginTransaction to commit or cancel: one write transaction at a time. */
    private val writeLock = ReentrantLock()
    private val tables = LinkedHashMap<Class<*>, ArrayList<RealmObject>>()

    /** Results with change listeners, each once (by identity: results are lists, equal by content). */
    private val watched = CopyOnWriteArrayList<RealmResults<*>>()

    fun watch(results: RealmResults<*>) {
        synchronized(watched) { if (watched.none { it === results }) watched.add(results) }
    }

    fun unwatch(results: RealmResults<*>) {
        synchronized(watched) { watched.removeIf { it === results } }
    }

    // What the store held when the transaction began, to put back on cancel.
    private var savedTables: Map<Class<*>, List<RealmObject>>? = null
    private var savedFields: IdentityHashMap<RealmObject, Array<Any?>>? = null

    private class SavedList(val list: RealmList<*>, val items: List<Any?>)

    fun rows(clazz: Class<*>): List<RealmObject> = synchronized(tables) { ArrayList(tables[clazz] ?: emptyList<RealmObject>()) }

    /**
     * Runs a read as of the last commit: a write transaction on another thread is waited for, as
     * Realm's readers never see one half done; inside its own transaction a thread sees its writes.
     */
    fun <T> read(block: () -> T): T {
        if (writeLock.isHeldByCurrentThread) return block()
        writeLock.lock()
        try {
            return block()
        } finally {
            writeLock.unlock()
        }
    }

    fun checkInTransaction() =
        check(writeLock.isHeldByCurrentThread) { "Changing Realm data can only be done from inside a transaction." }

    /** Stores an unmanaged object and, as Realm's copy does, every unmanaged object it links to. */
    fun add(obj: RealmObject) {
        if (obj.realmStore != null) return
        obj.realmStore = this
        obj.realmDeleted = false
        synchronized(tables) { tables.getOrPut(obj.javaClass) { ArrayList() }.add(obj) }
        link(obj)
    }

    fun remove(obj: RealmObject) {
        synchronized(tables) { tables[obj.javaClass]?.let { rows -> rows.indexOfFirst { it === obj }.let { if (it >= 0) rows.removeAt(it) } } }
        obj.realmDeleted = true
    }

    fun deleteAll() {
        synchronized(tables) {
            tables.values.forEach { rows -> rows.forEach { it.realmDeleted = true } }
            tables.clear()
        }
    }

    /**
     * Makes an object's links read as Realm's do: a list field is never null, an unmanaged object
     * put in a link or list is stored with it, and a deleted one is gone from links and lists.
     */
    @Suppress("UNCHECKED_CAST")
    private fun link(obj: RealmObject) {
        for (field in modelFields(obj.javaClass)) {
            when (val value = field.get(obj)) {
                is RealmObject -> if (value.realmDeleted) field.set(obj, null) else add(value)
                is RealmList<*> -> {
                    (value as MutableList<RealmObject>).removeAll { it.realmDeleted }
                    value.forEach { add(it) }
                }
                null -> if (field.type == RealmList::class.java) field.set(obj, RealmList<RealmModel>())
            }
        }
    }

    fun begin() {
        writeLock.lock()
        if (writeLock.holdCount > 1) return
        synchronized(tables) {
            savedTables = tables.mapValues { ArrayList(it.value) }
            savedFields = IdentityHashMap<RealmObject, Array<Any?>>().apply {
                tables.values.forEach { rows ->
                    rows.forEach { obj ->
                        put(obj, modelFields(obj.javaClass).map { field ->
                            field.get(obj).let { if (it is RealmList<*>) SavedList(it, ArrayList(it)) else it }
                        }.toTypedArray())
                    }
                }
            }
        }
    }

    /**
     * Ends the transaction; the outermost one then tells every watched result, if it changed
     * anything: as Realm's, a transaction that wrote nothing calls no change listener.
     */
    fun commit() {
        val outermost = writeLock.holdCount == 1
        var changed = false
        if (outermost) {
            synchronized(tables) { tables.values.flatMap { ArrayList(it) } }.forEach { link(it) }
            changed = changed()
            savedTables = null
            savedFields = null
        }
        writeLock.unlock()
        if (changed) watched.forEach { it.storeChanged() }
    }

    /** Whether an object was added or removed, or a field set to another value, since begin(). */
    private fun changed(): Boolean {
        val before = savedTables!!
        val now = synchronized(tables) { tables.filterValues { it.isNotEmpty() } }
        if (now.keys != before.filterValues { it.isNotEmpty() }.keys) return true
        if (now.any { (clazz, rows) -> rows.size != before.getValue(clazz).size || rows.indices.any { rows[it] !== before.getValue(clazz)[it] } }) return true
        return savedFields!!.any { (obj, values) -> modelFields(obj.javaClass).withIndex().any { (i, field) -> differs(values[i], field.get(obj)) } }
    }

    private fun differs(old: Any?, new: Any?): Boolean = when (old) {
        is SavedList -> old.list !== new || old.items.size != old.list.size || old.items.indices.any { old.items[it] !== old.list[it] }
        is RealmObject -> old !== new
        else -> old != new
    }

    /** Ends the transaction and puts back the objects and the field values it began with. */
    @Suppress("UNCHECKED_CAST")
    fun cancel() {
        if (writeLock.holdCount == 1) {
            val fields = savedFields!!
            synchronized(tables) {
                tables.values.forEach { rows -> rows.forEach { if (!fields.containsKey(it)) it.realmStore = null } }
                tables.clear()
                tables.putAll(savedTables!!.mapValues { ArrayList(it.value) })
            }
            fields.forEach { (obj, values) ->
                obj.realmStore = this
                obj.realmDeleted = false
                modelFields(obj.javaClass).forEachIndexed { i, field ->
                    val value = values[i]
                    if (value is SavedList) {
                        (value.list as MutableList<Any?>).apply { clear(); addAll(value.items) }
                        field.set(obj, value.list)
                    } else {
                        field.set(obj, value)
                    }
                }
            }
            savedTables = null
            savedFields = null
        }
        writeLock.unlock()
    }

    companion object {
        val instance = RealmStore()
        private val fields = ConcurrentHashMap<Class<*>, List<Field>>()

        /** The persisted fields of a model class, as Realm's columns: all but static and transient. */
        fun modelFields(clazz: Class<*>): List<Field> = fields.getOrPut(clazz) {
            generateSequence(clazz) { it.superclass }
                .takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
                .onEach { it.isAccessible = true }
                .toList()
        }
    }
}

/**
 * Returns a value typed as the caller asks without a null check, as Realm's Java methods hand Kotlin
 * a platform type: findFirst() may give null and still be read as the model type.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> platformType(value: Any?): T = value as T
