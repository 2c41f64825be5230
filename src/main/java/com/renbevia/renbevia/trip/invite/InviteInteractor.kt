/*
 * Screen callbacks for send outcomes, the copy-to address hint and contact suggestions; the send
 * callbacks carry the progress dialog to dismiss.
 */
package com.renbevia.renbevia.trip.invite

import android.app.ProgressDialog
import com.renbevia.renbevia.core.uibases.BaseTripInteractor

interface InviteInteractor : BaseTripInteractor {
    fun inviteSuccess(dialog: ProgressDialog)

    fun inviteFailed(dialog: ProgressDialog, reason: String)

    fun updateCCEmail(email: String)

    fun updateAutocompleteList(contacts: List<ContactDisplay>)
}
