package com.dranezo.ltcplay.util

class PlayVideoManager {

    /**
     * Formats a time as [h:]m:ss, e.g. 65000 gives "1:05" and 3665000 gives "1:01:05". Hours are
     * shown only when there is at least one, and then the minutes take two digits.
     */
    fun milliSecondsToTimer(milliseconds: Int): String {
        val hours = milliseconds / (1000 * 60 * 60)
        val minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60)) / 1000
        val secondsString = seconds.toString().padStart(2, '0')
        return if (hours > 0) {
            "$hours:${minutes.toString().padStart(2, '0')}:$secondsString"
        } else {
            "$minutes:$secondsString"
        }
    }
}
