/*
 * Bundles two required strings, data and msisdn, with value-based equality and copy().
 */
package com.dranezo.ltcplay.model.request

data class ParamDataEncode (
    val data :String,
    val msisdn : String
)
