/*
 * Carries the same data and msisdn pair as ParamDataEncode, plus a required udid.
 */
package com.dranezo.ltcplay.model.request

data class ParamDataPlayEncode (
    val data :String,
    val msisdn : String,
    val udid : String
)
