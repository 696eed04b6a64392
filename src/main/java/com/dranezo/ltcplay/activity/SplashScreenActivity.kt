/*
 * Shows the splash layout, then after three seconds opens MainActivity and closes itself. The
 * delayed Runnable is posted in onCreate and removed in onDestroy, so leaving the screen early
 * cancels the pending launch.
 */
package com.dranezo.ltcplay.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.dranezo.ltcplay.R

class SplashScreenActivity : AppCompatActivity() {
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 3000
    internal val mRunnable: Runnable = Runnable {
        // Skips the launch if the activity is already closing, for example after a back press
        // before the delay ends.
        if (!isFinishing) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    override fun onDestroy() {

        if(mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }
}
