package com.dranezo.ltcplay.model.response

/**
 * Pairs a lang with its value; both are non-null Strings.
 */
data class Label (

	val lang : String,
	val value : String
)
