/*
 * Two login variants, SETN and SETE, as enum constants.
 */
package com.renmetix.app.settools.keycloak

enum class LoginType {
    SETN,
    SETE
}
