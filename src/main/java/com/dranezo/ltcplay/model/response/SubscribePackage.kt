/*
 * Holds two message strings of a response, msgla and msgen.
 */
package com.dranezo.ltcplay.model.response

data class SubscribePackage(
    val msgla: String,
    val msgen: String
)
