/*
 * Holds the user profile returned by the userinfo endpoint, with every field defaulting to an
 * empty string or false until deserialization fills it in.
 */
package com.renmetix.app.settools.keycloak.model

// Constructor arguments are not stored; the properties are filled in by deserialization.
class ProfileModel(
        sub: String = "",
        email_verified: Boolean = false,
        birthdate: String = "",
        gender: String = "",
        updated_at: String = "",
        nickname: String = "",
        name: String = "",
        preferred_username: String = "",
        locale: String = "",
        given_name: String = "",
        family_name: String = "",
        email: String = ""
) {
    val sub: String = ""
    /**
     * Only email_verified is a var, and its setter is private, so outside code can read it but
     * never change it.
     */
    var email_verified: Boolean = false
        private set
    val birthdate: String = ""
    val gender: String = ""
    val updated_at: String = ""
    val nickname: String = ""
    val name: String = ""
    val preferred_username: String = ""
    val locale: String = ""
    val given_name: String = ""
    val family_name: String = ""
    val email: String = ""
}
