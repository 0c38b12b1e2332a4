package com.renmetix.app.settools.keycloak.model

// Constructor arguments are not stored; the properties are filled in by deserialization.
class KeycloakTokenModel(
        access_token: String = "",
        expires_in: Int = 0,
        refresh_expires_in: Int = 0,
        refresh_token: String = ""
) {
    /**
     * Property names follow the OAuth 2.0 token response fields, and expires_in counts seconds.
     */
    val access_token: String = ""
    var expires_in: Int = 0
        private set
    var refresh_expires_in: Int = 0
        private set
    val refresh_token: String = ""
}
