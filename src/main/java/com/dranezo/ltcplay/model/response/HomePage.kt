/*
 * Immutable data class for a page entry: its Chanel and Label lists, display and isfree flags, and
 * an icon string.
 */
package com.dranezo.ltcplay.model.response

data class HomePage (

	val chanels : List<Chanel>,
	val display : Boolean,
	val icon : String,
	val id : String,
	val isfree : Boolean,
	val labels : List<Label>,
	val page : Int
)
