// Stand-in for the contacts library (tamir7 Contacts, com.github.tamir7.contacts; no registry here
// serves it): reads the device's contacts through Android's ContactsContract with the context's
// ContentResolver. Reading needs the READ_CONTACTS permission.
package com.github.tamir7.contacts

import android.content.Context
import android.provider.ContactsContract

object ContactsProvider {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun query(): Query = Query(context ?: throw IllegalStateException("ContactsProvider.init was not called"))

    class Query internal constructor(private val context: Context) {
        private val fields = LinkedHashSet<Contact.Field>()

        fun select(vararg fields: Contact.Field): Query = apply { this.fields.addAll(fields) }

        /**
         * Every contact, in display-name order, with the selected fields filled in.
         */
        fun fetch(): List<Contact> {
            val resolver = context.contentResolver
            val contacts = LinkedHashMap<Long, Contact>()

            resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
                    null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    val contact = Contact(cursor.getLong(0))
                    if (Contact.Field.DisplayName in fields) {
                        contact.displayName = cursor.getString(1)
                    }
                    contacts[contact.id] = contact
                }
            }

            if (Contact.Field.Email in fields) {
                resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Email.ADDRESS),
                        null, null, null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val address = cursor.getString(1) ?: continue
                        contacts[cursor.getLong(0)]?.emailList?.add(Email(address))
                    }
                }
            }

            return contacts.values.toList()
        }
    }
}
