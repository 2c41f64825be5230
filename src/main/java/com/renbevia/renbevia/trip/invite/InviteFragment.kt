/*
 * Collects an invitation (name, email, message body and a copy-to-self switch) and passes it to
 * the presenter when the send menu item is chosen. Contacts are requested from the presenter only
 * after the READ_CONTACTS permission is granted. The resulting list arrives through
 * updateAutocompleteList, where one adapter serves both the name and email fields, so a picked
 * suggestion fills both. A blocking progress dialog is created at send time and passed along with
 * the request, so the success or failure callback can dismiss it; on success the activity closes.
 */
package com.renbevia.renbevia.trip.invite

import android.Manifest
import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.Switch
import android.widget.TextView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.DisplayUtils
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.progressDialogTheme
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.core.uibases.BaseTripFragment
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor

class InviteFragment : BaseTripFragment<InvitePresenter>(R.layout.invite_fragment), InviteInteractor {
    private val editTextName: AutoCompleteTextView by bindView(this, R.id.invite_fragment_edittext_name)
    private val editTextEmail: AutoCompleteTextView by bindView(this, R.id.invite_fragment_edittext_email)
    private val editTextBody: EditText by bindView(this, R.id.invite_fragment_edittext_body)
    /**
     * Only the hint of this field is set here, showing the address a copy would go to; the switch
     * state is what is sent to the presenter.
     */
    private val editTextCCEmail: EditText by bindView(this, R.id.invite_fragment_textview_ccemail)
    private val switchCCEmail: Switch by bindView(this, R.id.invite_fragment_switch_cc)

    /**
     * Built with this fragment as its InviteInteractor, so the presenter's results come back
     * through the override methods below.
     */
    override val presenter = InvitePresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Contact suggestions wait on the runtime READ_CONTACTS grant; if it is denied, the fields
        // still work as plain text inputs without suggestions.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(object: BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        presenter.getContacts()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        view?.snack("You have denied this app permission to read your contacts. Please enter the information manually, or change this permission within the System Settings.", Snackbar.LENGTH_LONG)
                    }
                })
                .check()

        // A threshold of 1 shows suggestions after the first typed character instead of the
        // default two.
        editTextName.threshold = 1
        editTextEmail.threshold = 1
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.invite_send, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_invite_send -> {
                // The indeterminate dialog is not dismissed here; it travels with the request and
                // is closed by inviteSuccess or inviteFailed.
                val dialog = ProgressDialog.show(context.progressDialogTheme(), null, "Sending Invite…", true)
                presenter.sendInvite(editTextName.textValue, editTextEmail.textValue, switchCCEmail.isChecked, editTextBody.textValue, dialog)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun updateCCEmail(email: String) {
        editTextCCEmail.hint = "Send a Copy to: $email"
    }

    /**
     * Both fields share one adapter, so filtering from either field replaces the same
     * filteredContacts list, and a clicked position is looked up in whatever that list holds at
     * that moment.
     */
    override fun updateAutocompleteList(contacts: List<ContactDisplay>) {
        val adapter = ContactsAdapter(contacts)
        editTextEmail.setAdapter(adapter)
        editTextName.setAdapter(adapter)

        editTextEmail.setOnItemClickListener { _, _, i, _ -> setValuesForContact(adapter.getItem(i)) }
        editTextName.setOnItemClickListener { _, _, i, _ -> setValuesForContact(adapter.getItem(i)) }
    }

    /**
     * The email is always overwritten, but the name is left as typed when the contact has no
     * display name.
     */
    private fun setValuesForContact(display: ContactDisplay) {
        editTextEmail.setText(display.email)

        if(display.name != null)
            editTextName.setText(display.name)
    }

    override fun inviteSuccess(dialog: ProgressDialog) {
        dialog.dismiss()
        activity?.finish()
    }

    /**
     * On failure the screen stays open with all inputs intact, and the reason appears on a second
     * line of the snackbar.
     */
    override fun inviteFailed(dialog: ProgressDialog, reason: String) {
        dialog.dismiss()
        view?.snack("Failed to send invite.\n$reason")
    }

    /**
     * The full list goes to ArrayAdapter, but count, items and row text all come from
     * filteredContacts. Because that list starts empty, nothing is suggested until the first
     * filter pass publishes results.
     */
    inner class ContactsAdapter(val contacts: List<ContactDisplay>) : ArrayAdapter<ContactDisplay>(context, android.R.layout.two_line_list_item, android.R.id.text1, contacts), Filterable {
        var filteredContacts: List<ContactDisplay> = listOf()

        /**
         * super.getView inflates the two-line row and fills text1 from the full list at this
         * position. Both lines are then overwritten from filteredContacts, so the row matches
         * getItem.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = super.getView(position, convertView, parent)
            view.horizontalPadding = DisplayUtils.convertDpToPixel(8f, context).toInt()

            val text1 = view?.let { it.findViewById(android.R.id.text1) as TextView }
            val text2 = view?.let { it.findViewById(android.R.id.text2) as TextView }

            text1?.let { it.textColor = ContextCompat.getColor(context, R.color.material_primary_text) }
            text2?.let { it.textColor = ContextCompat.getColor(context, R.color.material_secondary_text) }

            text1?.setText(filteredContacts[position].name)
            text2?.setText(filteredContacts[position].email)

            return view
        }

        override fun getItem(position: Int): ContactDisplay {
            return filteredContacts[position]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return filteredContacts.size
        }

        override fun getFilter(): Filter {
            return object: Filter() {
                /**
                 * Matching ignores case and checks the name or the email, e.g. typing "an" keeps a
                 * contact named Dana and one whose email contains "AN". A null constraint yields
                 * null results.
                 */
                override fun performFiltering(charSequence: CharSequence?): FilterResults? {
                    return charSequence?.let {
                        FilterResults().apply {
                            (contacts.filter {
                                it.name?.contains(charSequence, true) == true || it.email.contains(charSequence, true)
                            }).let {
                                count = it.size
                                values = it
                            }
                        }
                    }
                }

                /**
                 * Values that are not ContactDisplay are dropped. With null results the previous
                 * filtered list is kept, but the change notification still fires.
                 */
                override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                    ((filterResults?.values as? List<*>)?.filterIsInstance<ContactDisplay>())?.let { filteredContacts = it }
                    notifyDataSetChanged()
                }
            }
        }
    }
}
