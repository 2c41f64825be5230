package com.renbevia.renbevia.trip.invite

import com.github.tamir7.contacts.Contact

/**
 * The email default takes the first entry of getEmails(); an empty list throws.
 */
class ContactDisplay(contact: Contact, val name: String? = contact.displayName, val email: String = contact.emails.first().address)
