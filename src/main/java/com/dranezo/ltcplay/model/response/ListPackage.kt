/*
 * Holds one package entry of a response as immutable values, with its notes, numeric fields and
 * display flags.
 */
package com.dranezo.ltcplay.model.response

data class ListPackage(
    val balance: Double,
    val code: String,
    val display: Boolean,
    val hours: Double,
    val id: String,
    val label: String,
    val notes: List<Note>,
    val page: Int,
    val period: Int,
    val priority: Double,
    val showlabel: Boolean
)
