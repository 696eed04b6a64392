/*
 * Four response fields, compared and copied together as one data class.
 */
package com.dranezo.ltcplay.model.response

data class MyPackage(
    val msisdn: String,
    val status: String,
    val balance: Double,
    val expiredate: String
)
