/*
 * Error the prompt dialog Observable emits when the user cancels.
 */
package com.renbevia.renbevia.core.extensions

class DialogCanceledException : RuntimeException()
