/*
 * Holds an error result with a numeric code and two message strings.
 */
package com.dranezo.ltcplay.model.response

data class ErrorPackagePlay(
    val code: Int,
    val msgen: String,
    val msgla: String
)
