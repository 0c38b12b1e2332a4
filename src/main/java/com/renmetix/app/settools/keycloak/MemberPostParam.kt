/*
 * String keys, kept in a companion object, for passing member registration data.
 */
package com.renmetix.app.settools.keycloak

class MemberPostParam {
    companion object {
        val REGISTER_SOURCE = "RegisterSource"
        val SOCIAL_USER_INFO = "SocialUserInfo"
        val ACCESS_TOKEN = "AccessToken"
    }
}
