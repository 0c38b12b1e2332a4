/*
 * Open base holding error code, result flag and message for member responses.
 */
package com.renmetix.app.settools.keycloak.model

open class BaseMemberResponse {
    val errorCode: Int = -1
    var result: Boolean = false
    var msg: String = ""
}
