package com.renbevia.servicesimpl.services.implementations

/**
 * Base impl class for all services.
 */
abstract class BaseServiceImpl
