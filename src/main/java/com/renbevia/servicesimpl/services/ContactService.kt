package com.renbevia.servicesimpl.services

import com.a.b.a.a_2
import rx.Observable

interface ContactService {
/**
 * Subscribers get the contacts as a whole list per emission, not one item at a time.
 */
fun getContacts(): Observable<List<a_2>>
}
