/*
 * Builds a Retrofit client for the Keycloak OpenID Connect endpoints and forwards token, profile
 * and logout calls to it, passing the caller's header and body maps through unchanged.
 */
package com.renmetix.app.settools.api

import com.renmetix.app.settools.keycloak.model.KeycloakAPI
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object BaseApiService {
    val keycloakClientId = "settools"
    val redirectUri = "settools://keycloak"

    // Ends in "/": KeycloakAPI's paths are relative.
    var keycloakUrl = "http://localhost:8180/realms/settools/protocol/openid-connect/"

    /**
     * A new client is built on every call and reads keycloakUrl at that moment, so a changed URL
     * applies from the next request on. Scalars is registered before Gson, so plain-text bodies
     * are tried first.
     */
    private fun api(): KeycloakAPI = Retrofit.Builder()
            .baseUrl(keycloakUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(KeycloakAPI::class.java)

    fun getToken(body: Map<String, String>) = api().getToken(body)

    fun getProfile(header: Map<String, String>) = api().getProfile(header)

    fun logout(header: Map<String, String>, body: Map<String, String>) = api().logout(header, body)
}
