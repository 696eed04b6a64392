/*
 * Pairs a status code and a message, either of which may be null.
 */
package com.dranezo.ltcplay.model.response

data class ErrorServiceVolley(
    val statusCode: Int?,
    val message: String?
)
