package com.renbevia.renbevia.core.uibases

/**
 * Marker for what a presenter may call on its view. It declares nothing itself.
 */
interface BaseInteractor
