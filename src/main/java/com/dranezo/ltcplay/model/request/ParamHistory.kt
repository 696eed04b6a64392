/*
 * Same field shape as ParamFavorite, but a separate type, so values don't interchange.
 */
package com.dranezo.ltcplay.model.request

data class ParamHistory(
    val lat: Float,
    val lng: Float,
    val ver: String,
    val dv : String
)
