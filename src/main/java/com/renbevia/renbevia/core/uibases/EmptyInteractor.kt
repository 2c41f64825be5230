/*
 * Interactor with no members, the one EmptyPresenter is built with.
 */
package com.renbevia.renbevia.core.uibases

class EmptyInteractor : BaseInteractor
