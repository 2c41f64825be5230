/*
 * Lets a user view and replace the server base URL the app talks to. When the view is created, the
 * label and the edit field both show the current baseUrl. The Prod and Stage buttons only fill the
 * field, so nothing takes effect until Save. Save checks the text against Android's web URL
 * pattern and stores it with setHostOverride. It then logs the user out and restarts the process.
 */
package com.renbevia.renbevia.admin

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.processphoenix.ProcessPhoenix
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.BaseFragment
import com.renbevia.renbevia.core.uibases.EmptyPresenter
import com.renbevia.travefycommon.ProdUrl
import com.renbevia.travefycommon.StageUrl
import com.renbevia.travefycommon.baseUrl
import com.renbevia.travefycommon.setHostOverride

class AdminFragment : BaseFragment<EmptyPresenter>(R.layout.admin_fragment) {

    override val presenter = EmptyPresenter()

    internal val editTextServer: EditText by bindView(R.id.admin_fragment_edittext_server)
    internal val textViewServer: TextView by bindView(R.id.admin_fragment_textview_server)
    private val buttonProd: Button by bindView(R.id.admin_fragment_button_prod)
    private val buttonStage: Button by bindView(R.id.admin_fragment_button_stage)
    private val buttonSave: Button by bindView(R.id.admin_fragment_button_save)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textViewServer.text = baseUrl
        // The field is a draft that can differ from the label until a valid value is saved.
        editTextServer.setText(baseUrl)

        buttonProd.setOnClickListener {
            editTextServer.setText(ProdUrl)
        }

        buttonStage.setOnClickListener {
            editTextServer.setText(StageUrl)
        }

        buttonSave.setOnClickListener {
            val url = editTextServer.textValue
            // Patterns.WEB_URL also accepts a host without a scheme, such as example.com, while an
            // empty field fails the match.
            if (Patterns.WEB_URL.matcher(url).matches()) {
                textViewServer.text = url
                setHostOverride(url)
                // Restart the app after logout so the new host takes effect
                ServiceLocator.userService.logout().subscribeOnMainThread({
                    ProcessPhoenix.triggerRebirth(context)
                })
            } else {
                // On a failed match nothing is stored, and the current host stays in effect.
                hideSoftKeyboard()
                view?.snack("Invalid URL?")
            }
        }
    }
}
