package com.dranezo.ltcplay.model.response

/**
 * A title in one language: the same lang and value pair as Label.
 */
typealias Title = Label
