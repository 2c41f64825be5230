/*
 * Two publishing states, each carrying a fixed integer code in value.
 */
package com.renbevia.repositoriesimpl.models

enum class PublishingStatus(val value: Int) {
    PUBLISHED(0),
    NOT_PUBLISHED(1);
}
