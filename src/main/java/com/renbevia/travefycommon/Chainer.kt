/*
 * Same fallback as ChainLink, for a nullable list: a null list runs the block, which must return
 * from the caller.
 */
package com.renbevia.travefycommon

class Chainer<T>(val unwrapped: List<T>?) {
    inline infix fun <R> or(block: () -> R): List<T> {
        if (unwrapped != null) return unwrapped

        block()

        throw RuntimeException("Please return in otherwise block")
    }
}
