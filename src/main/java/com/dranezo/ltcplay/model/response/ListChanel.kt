/*
 * Holds one channel entry of a response as plain immutable values, including its nested package,
 * note and title lists.
 */
package com.dranezo.ltcplay.model.response

data class ListChanel(
    val allowpackage: List<Allowpackage>,
    val cateid: String,
    val display: Boolean,
    val id: String,
    val label: String,
    val logo: String,
    val notes: List<Note>,
    val page: Float,
    val showlabel: Boolean,
    val tags: String,
    val titles: List<Title>,
    val uiid: String,
    val url: String,
    val windowstype: String
)
