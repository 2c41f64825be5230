/*
 * Account-creation form with name, email and password fields and a submit button. onViewCreated
 * attaches one shared text watcher to the three fields. After every edit, checkHasEnoughInfo
 * recomputes whether all fields hold text, then sets the button's enabled state and opacity. The
 * presenter is built with this fragment as its interactor.
 */
package com.renbevia.renbevia.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.SimpleTextWatcher
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.uibases.BaseFragment

class CreateAccountFragment: BaseFragment<CreateAccountPresenter>(R.layout.login_createaccount_fragment), CreateAccountInteractor {

    companion object {
        fun newInstance(): CreateAccountFragment = CreateAccountFragment()
    }


    override val presenter: CreateAccountPresenter = CreateAccountPresenter(this)
    val editTextName: EditText by bindView(R.id.fragment_create_account_edittext_name)
    val editTextEmail: EditText by bindView(R.id.fragment_create_account_edittext_email)
    val editTextPassword: EditText by bindView(R.id.fragment_create_account_edittext_password)
    val buttonSubmit: Button by bindView(R.id.fragment_create_account_button_submit)

    /*
     **************************************************************************************************
     *                                       LIFECYCLE
     **************************************************************************************************
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val watcher = object: SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                checkHasEnoughInfo()
            }
        }

        // One watcher serves all three fields because the check reads every field each time,
        // whichever one changed.
        for(editText in arrayOf(editTextEmail, editTextName, editTextPassword)){
            editText.addTextChangedListener(watcher)
        }
        editTextPassword.typeface = Typeface.DEFAULT
    }

    private fun checkHasEnoughInfo() {
        var correct = true

        // The loop stops at the first empty field, so correct ends true only when all three fields
        // have at least one character. Whitespace counts as content.
        for(editText in arrayOf(editTextEmail, editTextName, editTextPassword)){
            if(editText.length()>0){
                correct = true
            } else {
                correct = false
                break
            }
        }

        buttonSubmit.isEnabled = correct
        // Half opacity marks the button as disabled.
        buttonSubmit.alpha = if (correct) 1f else .5f
    }
}
