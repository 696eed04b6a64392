package com.dranezo.ltcplay.model.response

/**
 * A note in one language: the same lang and value pair as Label.
 */
typealias Note = Label
