/*
 * Drives a login flow from a redirect URI: inspectInfoToLogin reads its query parameters and posts
 * one of four status codes to inspectResponse. When a code is present it is exchanged for tokens,
 * and the access token is then used to request the profile, so tokenData is set before
 * profileData. Failures of either request go to errorMessage, while logout sends the tokens back
 * and only logs the outcome.
 */
package com.renmetix.app.settools.keycloak.viewmodel

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.renmetix.app.settools.api.BaseApiService
import com.renmetix.app.settools.api.BaseViewModel
import com.renmetix.app.settools.keycloak.model.KeycloakTokenModel
import com.renmetix.app.settools.keycloak.model.ProfileModel
import io.reactivex.observers.DisposableSingleObserver

class KeycloakViewModel : BaseViewModel() {
    private val TAG = javaClass.simpleName

    val tokenData = MutableLiveData<KeycloakTokenModel>()
    val profileData = MutableLiveData<ProfileModel>()

    /**
     * Assigned in inspectInfoToLogin just before fetchToken, its only reader, runs.
     */
    lateinit var code: String
    var from_action: String? = null
    var error: String? = null
    val inspectResponse = MutableLiveData<String>()

    /**
     * Status codes posted to inspectResponse, one for each branch of inspectInfoToLogin.
     */
    val HAS_CODE = "0"
    val HAS_FROM_ACTION = "1"
    val HAS_ERROR = "2"
    val HAS_NOTHING_IN_INTENT = "3"


    fun inspectInfoToLogin(uri: Uri) {
        // toString turns a missing parameter into the text "null", which is why the check below
        // rejects that value as well as an empty one.
        code = uri.getQueryParameter("code").toString()
        from_action = uri.getQueryParameter("from_action")
        error = uri.getQueryParameter("error")
        // Branches are tested in order, so a code wins over from_action and error; for example, a
        // URI with both code and error reports HAS_CODE and fetches tokens.
        when (true) {
            (!TextUtils.isEmpty(code) && code != "null") -> {
                inspectResponse.value = HAS_CODE
                fetchToken()
            }
            !TextUtils.isEmpty(from_action) -> {
                inspectResponse.value = HAS_FROM_ACTION
            }
            !TextUtils.isEmpty(error) -> {
                inspectResponse.value = HAS_ERROR
            }
            else -> {
                inspectResponse.value = HAS_NOTHING_IN_INTENT
            }
        }
    }

    private fun fetchToken() {
        Log.d(TAG, "fetchToken")
        val body: MutableMap<String, String> = mutableMapOf()
        body["code"] = code
        body["client_id"] = BaseApiService.keycloakClientId
        body["redirect_uri"] = BaseApiService.redirectUri
        // Standard OAuth authorization code exchange, where redirect_uri must match the one used
        // when the code was issued.
        body["grant_type"] = "authorization_code"
        addDisposable(BaseApiService.getToken(body), object : DisposableSingleObserver<KeycloakTokenModel>() {
            override fun onSuccess(t: KeycloakTokenModel) {
                Log.d(TAG, "fetchToken success")
                // The token is published before the profile request starts, so observers hold it
                // even if the profile call fails.
                tokenData.value = t
                val headers = mutableMapOf<String, String>()
                headers["Authorization"] = "Bearer ${t.access_token}"
                fetchProfile(headers)
            }

            override fun onError(e: Throwable) {
                // The message may be null, in which case null is posted and nothing is logged.
                errorMessage.value = e.message
                e.message?.let {
                    Log.e(TAG, it)
                }
            }
        })
    }


    private fun fetchProfile(header: MutableMap<String, String>) {
        Log.d(TAG, "fetchProfile :${header.keys}")
        addDisposable(BaseApiService.getProfile(header), object : DisposableSingleObserver<ProfileModel>() {
            override fun onSuccess(t: ProfileModel) {
                Log.d(TAG, "fetchProfile success")
                profileData.value = t
            }

            override fun onError(e: Throwable) {
                errorMessage.value = e.message
                e.message?.let {
                    Log.e(TAG, it)
                }
            }
        })
    }

    fun logout(keycloakTokenModel: KeycloakTokenModel) {
        keycloakTokenModel.let {
            val headers = mutableMapOf<String, String>()
            headers["Authorization"] = "Bearer ${it.access_token}"


            // Sends the refresh token so the server can end that session; the result is only
            // logged and no LiveData changes.
            val body: MutableMap<String, String> = mutableMapOf()
            body["client_id"] = BaseApiService.keycloakClientId
            body["refresh_token"] = it.refresh_token

            addDisposable(BaseApiService.logout(headers, body), object : DisposableSingleObserver<String>() {
                override fun onSuccess(t: String) {
                    Log.d(TAG, "logout success")
                    Log.d(TAG, t)

                }

                override fun onError(e: Throwable) {
                    e.message?.let {
                        Log.e(TAG, it)
                    }
                }
            })
        }
    }
}
