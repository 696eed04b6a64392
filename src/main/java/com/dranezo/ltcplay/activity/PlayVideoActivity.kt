/*
 * Plays a video stream in a VideoView, with a toolbar, a live playback-time label, a fullscreen
 * toggle and a controller bar that can be shown or hidden. A Handler runs a self-rescheduling
 * runnable that refreshes the time label until onDestroy removes it. playVideo gives the view its
 * URL and headers and registers this activity as its prepared and error listener, so onPrepared
 * starts playback and onError shows a toast built by errorMedia. While the activity is resumed, a
 * local broadcast on "data_notify" can stop playback. attachBaseContext runs before onCreate and
 * wraps the base context with a stored language code.
 */
package com.dranezo.ltcplay.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.view.MenuItemCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.AuthMServiceManager
import com.dranezo.ltcplay.manager.MyContextWrapper
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.util.DeviceDetailUtil
import com.dranezo.ltcplay.util.PlayVideoManager

import kotlinx.android.synthetic.main.activity_play_video.*

import java.util.HashMap

/**
 * Implements the MediaPlayer prepared and error callbacks itself, so playVideo can pass `this` to
 * video_view for both.
 */
class PlayVideoActivity : AppCompatActivity(), MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private var playVideoManager: PlayVideoManager? = null
    private var urlPath: String = ""
    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable
    private var sharedPreferences: SharedPreferences? = null
    private var lang: String? = null
    private var rsaKotlinManager: RSAKotlinManager? = null
    private var authMServiceManager: AuthMServiceManager? = null
    private var apiController: APIController? = null
    private var logo: String? = null
    private var deviceDetailUtil: DeviceDetailUtil? = null
    /**
     * Holds one of the two companion constants and starts as hidden; only the landscape tap on
     * video_view changes it.
     */
    private var statusController: Int = STATUS_HIDE_CONTROLLER
    private var chanelID: String = "0"
    private var title: String = "Title"
    private var note: String = "Note"
    private var channelID: Int = 0

    /*fused location*/
    private var latitude: Float = 0.0f
    private var longitude: Float = 0.0f
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var mLocationCallBack: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setToolbar and initInstance, because both reach views
        // through the synthetic properties.
        setContentView(R.layout.activity_play_video)
        setToolbar(title)
        initInstance()
    }

    private fun initInstance() {
        playVideoManager = PlayVideoManager()
        authMServiceManager = AuthMServiceManager(this, this)

        mHandler = Handler()
        // Updates the current playback time label every second
        mRunnable = object : Runnable {
            override fun run() {
                tv_current_time!!.text =
                    playVideoManager!!.milliSecondsToTimer(video_view!!.currentPosition)
                Log.i(
                    "Current time",
                    playVideoManager!!.milliSecondsToTimer(video_view!!.currentPosition)
                )
                // Reschedules itself every 1000 ms, so the label keeps updating until onDestroy
                // removes this runnable's callbacks from mHandler.
                mHandler.postDelayed(mRunnable, 1000)
            }
        }
        // Calling run directly makes the first label update happen at once inside onCreate; each
        // later update comes from the runnable posting itself.
        mRunnable.run()

        // Requests the opposite of the current orientation; if the orientation is neither portrait
        // nor landscape, the tap changes nothing.
        iv_fullscreen!!.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        // Taps in portrait do nothing; in landscape the controller visibility and statusController
        // are flipped together, so they stay in step.
        video_view.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (statusController == STATUS_HIDE_CONTROLLER) {
                    layout_controller.visibility = View.VISIBLE

                    statusController = STATUS_SHOW_CONTROLLER
                } else {
                    layout_controller.visibility = View.GONE

                    statusController = STATUS_HIDE_CONTROLLER
                }
            }
        }

        btn_refresh.setOnClickListener {
        }
    }

    private fun setToolbar(title: String) {
        setSupportActionBar(toolbar)
        // The default title is hidden and the text goes into the layout's own tv_toolbar_title
        // instead.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tv_toolbar_title.text = title
    }

    private fun playVideo() {
        val headers = HashMap<String, String>()
        headers.put("X-PlayID", "abcd_1234-EFGH")
        headers.put(
            "Cookie",
            "CloudFront-Policy=<CLOUDFRONT_POLICY>;CloudFront-Signature=<CLOUDFRONT_SIGNATURE>;CloudFront-Key-Pair-Id=<CLOUDFRONT_KEY_PAIR_ID>;"
        )
        // The overload that takes headers is used only on Lollipop and newer; older devices get
        // the bare URI without the headers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            video_view.setVideoURI(Uri.parse(urlPath), headers)
        } else {
            video_view.setVideoURI(Uri.parse(urlPath))
        }
        // VideoView prepares the stream asynchronously, so playback starts later in onPrepared
        // rather than here.
        video_view.setOnPreparedListener(this)
        video_view.setOnErrorListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.play_video_menu, menu)
        // The menu must contain action_share backed by a ShareActionProvider, otherwise this cast
        // throws; a null menu throws at menu!!.
        val share = MenuItemCompat.getActionProvider(menu!!.findItem(R.id.action_share)) as ShareActionProvider
        share.setShareIntent(shareIntent)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // The Up button closes the screen, and the call still falls through to super.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A computed property, so every read builds a new plain-text ACTION_SEND intent with a fixed
     * subject and text.
     */
    private val shareIntent: Intent
        get() {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"

            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
            intent.putExtra(Intent.EXTRA_TEXT, "Text")
            return intent
        }

    override fun onDestroy() {
        super.onDestroy()
        // Without this the runnable would keep rescheduling itself after the activity is gone and
        // keep touching its views.
        mHandler.removeCallbacks(mRunnable)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        val details = errorMedia(what, extra)
        Toast.makeText(getApplicationContext(), details, Toast.LENGTH_LONG).show()
        // Returning true tells the player the error is handled, so the completion listener is not
        // called for it.
        return true
    }

    override fun onPrepared(mp: MediaPlayer?) {
        video_view.start()
    }

    /**
     * Swaps the player, controller and list for the refresh button; loadStreamSuccess does the
     * reverse.
     */
    private fun loadStreamError() {
        video_view.visibility = View.GONE
        layout_controller.visibility = View.GONE
        recycler_view.visibility = View.GONE
        btn_refresh.visibility = View.VISIBLE
    }

    private fun loadStreamSuccess() {
        // Landscape leaves the screen to the video by hiding the controller and list, while
        // portrait shows both.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layout_controller.visibility = View.GONE
            recycler_view.visibility = View.GONE
        } else {
            layout_controller.visibility = View.VISIBLE
            recycler_view.visibility = View.VISIBLE
        }
        video_view.visibility = View.VISIBLE
        btn_refresh.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is acted on, and the request code is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                Log.d("TOKEN", data?.getStringExtra("TOKEN"))
            }
        }
    }

    /**
     * Maps the two error codes to a readable text, e.g. what = MEDIA_ERROR_SERVER_DIED and extra =
     * MEDIA_ERROR_IO give "What : Server connection died, Extra : IO media error"; any unlisted
     * code falls to its else text.
     */
    private fun errorMedia(what: Int, extra: Int): String {
        val whatMsg: String
        val extraMsg: String
        whatMsg = when (what) {
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                "Server connection died"
            }
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                "Unknown media playback error"
            }
            else -> {
                "Generic audio playback error"
            }
        }

        extraMsg = when (extra) {
            MediaPlayer.MEDIA_ERROR_IO -> {
                "IO media error"
            }
            MediaPlayer.MEDIA_ERROR_MALFORMED -> {
                "Media error, malformed"
            }
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                "Unsupported media content"
            }
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                "Media timeout error"
            }
            else -> {
                "Unknown playback error"
            }
        }
        return "What : $whatMsg, Extra : $extraMsg"
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so broadcasts reach this screen only while
        // it is in the foreground.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadCastReceiver, IntentFilter("data_notify"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val message: String? = intent?.getStringExtra("stop")
            Log.d("BROAD", message.toString())
            // A missing "stop" extra gives null, which logs "null" and does not stop playback;
            // only the exact text "true" stops it.
            if (message.equals("true")) {
                video_view.stopPlayback()
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Runs before onCreate, so the language code is read straight from the "local_prefer"
        // preferences, with "lo" as the default; a null newBase leaves langCode null.
        val spf = newBase?.getSharedPreferences("local_prefer", AppCompatActivity.MODE_PRIVATE)
        val langCode = spf?.getString("local_key", "lo")
        super.attachBaseContext(MyContextWrapper.wrap(newBase, langCode))
    }

    companion object {
        const val STATUS_SHOW_CONTROLLER = 0
        const val STATUS_HIDE_CONTROLLER = 1
    }
}
