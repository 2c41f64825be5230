/*
 * Returns the wrapped value if non-null; otherwise runs the inlined block, which must return from
 * the caller, or an exception is thrown.
 */
package com.renbevia.travefycommon

class ChainLink<T>(val unwrapped: T?) {
    inline infix fun <R> or(block: () -> R): T {
        if (unwrapped != null) return unwrapped

        block()

        throw RuntimeException("Please return in otherwise block")
    }
}
