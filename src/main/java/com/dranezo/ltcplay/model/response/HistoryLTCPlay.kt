/*
 * Immutable data class for a history record: ids, issue date, status, a Long page number, and two
 * lists of Note.
 */
package com.dranezo.ltcplay.model.response

data class HistoryLTCPlay (

	val categories : List<Note>,
	val categoryid : String,
	val chanelid : String,
	val chanels : List<Note>,
	val id : String,
	val issuedate : String,
	val page : Long,
	val status : String
)
