// Stand-in for the contacts library (tamir7 Contacts, com.github.tamir7.contacts; no registry here
// serves it): a contact of the device's address book with the fields the query selected.
package com.github.tamir7.contacts

class Contact internal constructor(val id: Long) {
    enum class Field {
        DisplayName,
        Email
    }

    /**
     * Null when the query did not select DisplayName or the contact has no name.
     */
    var displayName: String? = null
        internal set

    /**
     * Empty when the query did not select Email or the contact has no e-mail address.
     */
    val emails: List<Email>
        get() = emailList

    internal val emailList = ArrayList<Email>()
}
