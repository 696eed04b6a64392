/*
 * Holds lat and lng as Float alongside ver and dv strings.
 */
package com.dranezo.ltcplay.model.request

data class ParamFavorite(
    val lat: Float ,
    val lng: Float,
    val ver: String,
    val dv : String
)
