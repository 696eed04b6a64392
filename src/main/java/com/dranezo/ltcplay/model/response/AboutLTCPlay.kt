/*
 * Pairs an id with the list of notes it carries.
 */
package com.dranezo.ltcplay.model.response

data class AboutLTCPlay(
    val id: String,
    val notes: List<Note>
)
