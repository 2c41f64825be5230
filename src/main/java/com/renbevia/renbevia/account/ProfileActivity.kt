package com.renbevia.renbevia.account

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.rootView
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.core.uibases.UserAuthenticatedActivity

/**
 * The signed-in user's name and e-mail, which can be edited and saved.
 */
class ProfileActivity : UserAuthenticatedActivity(R.layout.account_profile_activity) {

    private val editTextName: EditText by bindView(R.id.account_profile_activity_edittext_name)
    private val editTextEmail: EditText by bindView(R.id.account_profile_activity_edittext_email)
    private val buttonSave: Button by bindView(R.id.account_profile_activity_button_save)

    private var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return

        // Filled once, so a later update of the user does not overwrite what is being typed.
        userService.monitorUserAsync(userId).take(1).subscribeOnLifecycle({ user ->
            editTextName.setText(user?.fullName)
            editTextEmail.setText(user?.username)
            imageUrl = user?.imageUrl
        })

        buttonSave.setOnClickListener {
            // The picture is sent back unchanged.
            userService.saveUser(userId, editTextName.textValue, editTextEmail.textValue, imageUrl ?: "")
                    .subscribeOnLifecycle(
                            onError = { rootView?.snack("Couldn't save your profile. Check your connection and try again.") },
                            onCompleted = { finish() })
        }
    }
}
