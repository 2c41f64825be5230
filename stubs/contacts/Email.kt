// Stand-in for the contacts library (tamir7 Contacts, com.github.tamir7.contacts; no registry here
// serves it): one e-mail address of a contact.
package com.github.tamir7.contacts

class Email internal constructor(val address: String)
