/*
 * Holds a nullable value and picks a branch when or is called.
 */
package com.renbevia.travefycommon

class NotNullChainer<T, R>(val optional: T?, val whenTrue: (T) -> R) {

    fun or(whenFalse: () -> R): R = if (optional != null) whenTrue(optional) else whenFalse()

}
