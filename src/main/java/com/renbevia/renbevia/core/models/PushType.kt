/*
 * Known push kinds keyed by type string; UNSUPPORTED matches none.
 */
package com.renbevia.renbevia.core.models

enum class PushType(val value: String?) {
    UNSUPPORTED(null),
    COMMENT("Comment")
}
