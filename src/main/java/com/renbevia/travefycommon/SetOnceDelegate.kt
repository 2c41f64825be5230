/*
 * Property delegate that allows exactly one non-null assignment. Reading before it is set,
 * assigning null, or assigning a second time all throw IllegalStateException.
 */
package com.renbevia.travefycommon

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SetOnceDelegate<in R, T>: ReadWriteProperty<R, T> {
    private var value: T? = null

    override fun getValue(thisRef: R, property: KProperty<*>) = value
        ?: throw IllegalStateException("Must be set explicitly at runtime")

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        value ?: throw IllegalStateException("Must be set to non-null value")
        if (this.value != null) throw IllegalStateException("Must only be set once")
        this.value = value
    }
}
