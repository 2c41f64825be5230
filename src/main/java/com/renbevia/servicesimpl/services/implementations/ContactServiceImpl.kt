/*
 * Exposes device contacts as an Observable that queries display names and emails and emits them as
 * one list, then completes.
 */
package com.renbevia.servicesimpl.services.implementations

import com.github.tamir7.contacts.Contact
import com.github.tamir7.contacts.ContactsProvider
import com.renbevia.servicesimpl.services.ContactService
import com.renbevia.travefycommon.globalContext
import rx.Observable
import rx.Subscriber

class ContactServiceImpl : BaseServiceImpl(), ContactService {
    private companion object {
        /**
         * Calls ContactsProvider.init once, on first companion access, before any query.
         */
        private val initialize = ContactsProvider.init(globalContext)
    }

    override fun getContacts(): Observable<List<Contact>> {
        // Touching the companion makes sure the contacts provider is initialised
        initialize
        // The query runs again on each subscription, on the subscribing thread.
        return Observable.create({ sub: Subscriber<in List<Contact>> ->
            sub.onNext(ContactsProvider.query().select(Contact.Field.DisplayName, Contact.Field.Email).fetch().toList())
            sub.onCompleted()
        })
    }
}
