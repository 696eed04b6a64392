/*
 * Bundles the fields of a log entry to save; only the message may be null.
 */
package com.dranezo.ltcplay.model.request

data class ParamSaveLog(
    val device: String,
    val latitude: Double,
    val longitude: Double,
    val message: String?,
    val msisdn: String,
    val type: String,
    val version: String
)
