/*
 * Describes one ad with its image, link, page and notes; only the image can be reassigned.
 */
package com.dranezo.ltcplay.model.response

data class AdsRecommend(
    val display: Boolean,
    val id: String,
    var image: String,
    val notes: List<Note>,
    val page: Int,
    val uiid: String,
    val url: String,
    val windowstype: String
)
