/*
 * Retrofit endpoints, relative to the service's base URL, each returning one RxJava result: token
 * exchange with form fields, profile lookup with headers, and logout with both.
 */
package com.renmetix.app.settools.keycloak.model

import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface KeycloakAPI {
    @POST("token")
    @FormUrlEncoded
    fun getToken(@FieldMap body: Map<String, String>): Single<KeycloakTokenModel>

    @POST("userinfo")
    fun getProfile(@HeaderMap headerMap: Map<String, String>): Single<ProfileModel>

    @POST("logout")
    @FormUrlEncoded
    fun logout(@HeaderMap headerMap: Map<String, String>,
               @FieldMap body: Map<String, String>): Single<String>
}
