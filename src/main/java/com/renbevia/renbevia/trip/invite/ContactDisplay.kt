package com.renbevia.renbevia.trip.invite

import com.a.b.a.a_2

/**
 * The email default takes the first entry of b(); an empty list throws.
 */
class ContactDisplay(contact: a_2, val name: String? = contact.a(), val email: String = contact.b().first().a())
