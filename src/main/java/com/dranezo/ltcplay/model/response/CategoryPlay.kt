/*
 * Describes one category with its icon, labels, page, and free and display flags.
 */
package com.dranezo.ltcplay.model.response

data class CategoryPlay(
    val display: Boolean,
    val icon: Any,
    val id: String,
    val isfree: Boolean,
    val labels: List<Label>,
    val page: Int
)
