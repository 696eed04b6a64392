/*
 * Groups two channel lists, free and own, and either list may be null.
 */
package com.dranezo.ltcplay.model.response

data class FreeAndMyChanel(
    val freeChanel: List<Chanel>?,
    val myChanel: List<Chanel>?
)
