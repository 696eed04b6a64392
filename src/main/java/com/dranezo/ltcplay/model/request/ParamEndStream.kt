/*
 * All four strings must be non-null at construction, token included, unlike ParamPackagePlayData.
 */
package com.dranezo.ltcplay.model.request

data class ParamEndStream(
    val data: String,
    val msisdn: String,
    val token: String,
    val udid: String
)
