/*
 * Same shape as ParamHistory and ParamFavorite; equality compares all four fields.
 */
package com.dranezo.ltcplay.model.request

data class ParamMyChanel(
    val lat: Float,
    val lng: Float,
    val ver: String,
    val dv : String
)
