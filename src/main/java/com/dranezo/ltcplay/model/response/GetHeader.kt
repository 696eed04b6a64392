/*
 * Wraps the single Msisdn string as a one-field data class.
 */
package com.dranezo.ltcplay.model.response

data class GetHeader(
    val Msisdn: String
)
