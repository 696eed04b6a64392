/*
 * Same fields as ParamEndStream, except token may be null here.
 */
package com.dranezo.ltcplay.model.request

data class ParamPackagePlayData(
    val data: String,
    val msisdn: String,
    val token: String?,
    val udid: String
)
