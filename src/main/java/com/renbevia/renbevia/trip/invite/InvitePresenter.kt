/*
 * Backs the trip invite screen: it sends the current user's username to the interactor as the CC
 * address, supplies contacts for autocomplete, and checks and sends invites through the trip
 * service. Results go back only through the nullable interactor, so nothing is delivered while it
 * is null. Contacts loaded once are kept in a field and reused by later autocomplete requests.
 */
package com.renbevia.renbevia.trip.invite

import android.app.ProgressDialog
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.BaseTripPresenter
import com.renbevia.travefycommon.ifNotNull
import com.renbevia.travefycommon.extensions.takeIfNotNull
import rx.Observable

class InvitePresenter(
    interactor: InviteInteractor
) : BaseTripPresenter<InviteInteractor>(interactor) {
    private var contacts: List<ContactDisplay>? = null
    private val userService = ServiceLocator.userService
    private val tripService = ServiceLocator.tripService
    private val contactService = ServiceLocator.contactService

    override fun onViewCreated() {
        // take(1) passes on only the first non-null username, so later changes to the user are not
        // pushed to the CC field.
        subscribeOnLifecycle(
            userService
                .monitorUserAsync(userId)
                .takeIfNotNull { it?.username }
                .take(1)
        ) {
            interactor?.updateCCEmail(it)
        }
    }

    override fun onViewDestroyed() {

    }

    fun getContacts() {
        subscribeOnLifecycle(
            getContactsStream().toList()
        ) {
            interactor?.updateAutocompleteList(it)
        }
    }

    // Uses the cached contacts when present, otherwise loads contacts with an e-mail address and caches them
    private fun getContactsStream(): Observable<ContactDisplay> {
        return contacts.ifNotNull {
            Observable
                .from(it)
        }.or {
            // The cache is written only after the full filtered list is built, so a failed load
            // leaves contacts null and the next call loads again.
            contactService
                .getContacts()
                .flatMap { Observable.from(it) }
                .filter { it?.emails?.firstOrNull() != null }
                .map { ContactDisplay(it) }
                .toList()
                .doOnNext { contacts = it }
                .flatMap { Observable.from(it) }
        }
    }

    fun sendInvite(name: String, email: String, isAgent: Boolean, customMessage: String, dialog: ProgressDialog) {
        // The custom message is required as well, not just the name and email.
        if (name.isBlank() || email.isBlank() || customMessage.isBlank()) {
            interactor?.inviteFailed(dialog,"You must fill out all the fields.")
            return
        }
        // The first word is the first name, the remaining words form the last name
        val nameParts = name.trim().split(Regex("\\s+")).toMutableList()
        // For "  Ann Marie Lee " this gives firstName "Ann" and lastName "Marie Lee"; "Ann" alone
        // leaves lastName empty and is rejected below.
        val firstName = nameParts.firstOrNull() ?: return
        nameParts.removeAt(0)
        val lastName = nameParts.joinToString(" ")
        if (lastName.isBlank()) {
            interactor?.inviteFailed(dialog,"Client must have a first and last name.")
            return
        }

        // Both outcomes pass the dialog back so the interactor can close it, and every error is
        // reported as a network error.
        tripService.inviteToApp(tripId, firstName, lastName, email, isAgent, customMessage).subscribeOnMainThread({
            interactor?.inviteSuccess(dialog)
        }, {
            interactor?.inviteFailed(dialog, "Network Error.")
        })
    }



}
