/*
 * Holds the same lat, lng, ver and dv fields as ParamFavorite, plus a required ch string.
 */
package com.dranezo.ltcplay.model.request

data class ParamPackagePlay(
    val lat: Float,
    val lng: Float,
    val ver: String,
    val dv: String,
    val ch: String
)
