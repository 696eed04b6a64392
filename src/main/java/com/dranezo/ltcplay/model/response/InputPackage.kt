/*
 * Immutable data class of seven values: five String fields, plus lat and lng as Float.
 */
package com.dranezo.ltcplay.model.response

data class InputPackage(
    val co: String,
    val lat: Float,
    val lng: Float,
    val ip: String,
    val ver: String,
    val dv: String,
    val ch: String
)
