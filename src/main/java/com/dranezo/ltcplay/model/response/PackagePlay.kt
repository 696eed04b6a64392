/*
 * Eight required string fields of a response, compared and copied as one value.
 */
package com.dranezo.ltcplay.model.response

data class PackagePlay(
    val xplayid: String,
    val cookie: String,
    val link: String,
    val token: String,
    val clientid: String,
    val isdn: String,
    val packageid: String,
    val packagecode: String
)
