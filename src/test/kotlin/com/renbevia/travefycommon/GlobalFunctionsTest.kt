/*
 * Unit tests of common helpers that need no Android setup: UUID extraction from links, the
 * set-once delegate, the unwrap and ifNotNull chainers, letIf and areAnyNullOrBlank. expectFailure
 * checks a thrown RuntimeException by its exact message, and chain gives a label that an or block
 * can return a fallback value to.
 */
package com.renbevia.travefycommon

import com.renbevia.travefycommon.extensions.extractUUIDs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import kotlin.properties.ReadWriteProperty

class GlobalFunctionsTest {

    @Test
    fun uuidsAreTakenFromALinkInOrder() {
        val link = "https://tripapp.example/3f2504e0-4f89-11d3-9a0c-0305e82c3301/rsvp-agent?x=A1B2C3D4-E5F6-4A5B-8C9D-0E1F2A3B4C5D"

        // UUIDs are found in lower and upper case, in the order they appear, in both the path and
        // the query.
        assertEquals(listOf("3f2504e0-4f89-11d3-9a0c-0305e82c3301", "A1B2C3D4-E5F6-4A5B-8C9D-0E1F2A3B4C5D"), link.extractUUIDs())
        // A link without a UUID gives an empty list, not an error.
        assertEquals(emptyList<String>(), "https://tripapp.example/rsvp-agent".extractUUIDs())
    }

    @Test
    fun setOnceDelegateRefusesAReadBeforeTheValueAndASecondOrNullValue() {
        val delegate: ReadWriteProperty<Any?, String?> = SetOnceDelegate<Any?, String?>()
        // holder serves only as the property argument the delegate's methods require.
        val property = ::holder

        expectFailure("Must be set explicitly at runtime") { delegate.getValue(null, property) }
        // The refused null set does not use up the single allowed set, so "first" is still
        // accepted.
        expectFailure("Must be set to non-null value") { delegate.setValue(null, property, null) }
        delegate.setValue(null, property, "first")
        expectFailure("Must only be set once") { delegate.setValue(null, property, "second") }
        assertEquals("first", delegate.getValue(null, property))
    }

    @Test
    fun chainersUnwrapOnlyWhenEveryValueIsThere() {
        assertEquals(listOf(1L, 2L), unwraps(1L, 2L).or { fail() })
        // With a null among the values the or block runs, and it must leave by returning.
        assertEquals("fallback", chain { unwraps(1L, null).or { return@chain "fallback" }.toString() })
        assertEquals("value", "value".unwrap().or { fail() })
        assertEquals("fallback", chain { unwrap(null as String?).or { return@chain "fallback" } })
        // An or block that completes without returning throws.
        expectFailure("Please return in otherwise block") { unwrap(null as String?).or { } }

        assertEquals(5, "hello".ifNotNull { it.length }.or { -1 })
        assertEquals(-1, (null as String?).ifNotNull { it.length }.or { -1 })
    }

    @Test
    fun letIfRunsTheBlockOnlyWhenThePredicateHolds() {
        var ran = 0
        // Only 3 passes the predicate, so ran ends at 3.
        3.letIf({ it > 2 }) { ran += it }
        1.letIf({ it > 2 }) { ran += it }

        assertEquals(3, ran)
        // A blank string counts, not only null or empty ones.
        assertTrue(listOf("a", " ").areAnyNullOrBlank())
        assertFalse(listOf("a", "b").areAnyNullOrBlank())
    }

    private var holder: String? = null

    private inline fun chain(block: () -> String?): String? = block()

    /**
     * An AssertionError from fail() inside the block is not a RuntimeException, so it propagates
     * instead of being compared here.
     */
    private fun expectFailure(message: String, block: () -> Unit) {
        try {
            block()
        } catch (e: RuntimeException) {
            assertEquals(message, e.message)
            return
        }
        fail("expected: $message")
    }
}
