/*
 * Declares one call that emits Contact objects as one list.
 */
package com.renbevia.servicesimpl.services

import com.github.tamir7.contacts.Contact
import rx.Observable

interface ContactService {
fun getContacts(): Observable<List<Contact>>
}
