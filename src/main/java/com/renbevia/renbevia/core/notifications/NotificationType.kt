/*
 * Notification kinds, each value used as the system notification id.
 */
package com.renbevia.renbevia.core.notifications

enum class NotificationType(val value: Int) {
    COMMENT(1)
}
