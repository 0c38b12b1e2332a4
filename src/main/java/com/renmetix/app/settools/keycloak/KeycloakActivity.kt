/*
 * An activity that receives the Keycloak redirect URI, passes it to KeycloakViewModel and shows
 * the outcome in one TextView above a Logout button. Observers copy the redirect classification,
 * the profile or an error into the text, and keep the latest token. That stored token lets Logout
 * send it; the button does nothing until a token has arrived.
 */
package com.renmetix.app.settools.keycloak

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.renmetix.app.settools.keycloak.model.KeycloakTokenModel
import com.renmetix.app.settools.keycloak.viewmodel.KeycloakViewModel

/**
 * A plain Activity supplies no ViewModelStore, so this class owns one and clears it in onDestroy.
 */
class KeycloakActivity : Activity(), ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
    private var token: KeycloakTokenModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(KeycloakViewModel::class.java)
        val text = TextView(this)
        val logout = Button(this)
        logout.text = "Logout"
        logout.setOnClickListener { token?.let { viewModel.logout(it) } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            addView(logout)
        })

        viewModel.inspectResponse.observeForever {
            // Only the from_action and error cases change the text; HAS_CODE and
            // HAS_NOTHING_IN_INTENT leave it as it is.
            when (it) {
                viewModel.HAS_FROM_ACTION -> text.text = viewModel.from_action
                viewModel.HAS_ERROR -> text.text = viewModel.error
            }
        }
        viewModel.tokenData.observeForever { token = it }
        viewModel.profileData.observeForever { text.text = "${it.name}\n${it.email}" }
        viewModel.errorMessage.observeForever { text.text = it }
        // A launch with no data passes Uri.EMPTY rather than null.
        viewModel.inspectInfoToLogin(intent.data ?: Uri.EMPTY)
    }

    override fun onDestroy() {
        // Clearing the store calls onCleared on the view model, which disposes any requests still
        // pending.
        viewModelStore.clear()
        super.onDestroy()
    }
}
