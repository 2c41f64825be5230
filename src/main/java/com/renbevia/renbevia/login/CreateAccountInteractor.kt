/*
 * Empty contract that the create-account fragment implements for its presenter.
 */
package com.renbevia.renbevia.login

import com.renbevia.renbevia.core.uibases.BaseInteractor

interface CreateAccountInteractor: BaseInteractor {
}
