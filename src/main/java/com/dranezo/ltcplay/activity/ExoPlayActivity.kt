/*
 * Plays one channel's stream in an ExoPlayer view and lets the user step to neighbouring channels
 * of the same category. Startup is a chain of callbacks: an optional last-location lookup, then
 * getHeader fetches the msisdn, then postPackagePlay sends encrypted device and location data and
 * gets back the stream link and HLS header values, and only then does initializePlayer build a
 * media source. The player listener drives the loading image, the elapsed-time counter and the
 * error dialogs, and player errors are also posted to a log endpoint. onStart and onStop rebuild
 * and release the player, start and stop location updates, and post an end-of-stream record.
 */
package com.dranezo.ltcplay.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.ListChannelAdapter
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.request.ParamDataPlayEncode
import com.dranezo.ltcplay.model.request.ParamEndStream
import com.dranezo.ltcplay.model.request.ParamPackagePlay
import com.dranezo.ltcplay.model.request.ParamSaveLog
import com.dranezo.ltcplay.model.response.Chanel
import com.dranezo.ltcplay.model.response.ErrorPackagePlay
import com.dranezo.ltcplay.model.response.PackagePlay
import com.dranezo.ltcplay.util.DeviceDetailUtil
import com.dranezo.ltcplay.util.PlayVideoManager

import kotlinx.android.synthetic.main.activity_exo_play.*

import org.json.JSONObject

/**
 * Each instance serves exactly one channel: switching channels starts a new instance through
 * openNewChanel instead of repointing this player, so all the session fields below belong to the
 * current channel.
 */
class ExoPlayActivity : AppCompatActivity() {

    private lateinit var rsaKotlinManager: RSAKotlinManager
    private lateinit var deviceDetailUtil: DeviceDetailUtil
    private lateinit var osVersion: String
    private lateinit var deviceModel: String
    private lateinit var sharedPreferences: SharedPreferences
    private var lang: String? = null
    private lateinit var apiController: APIController
    /**
     * releasePlayer saves playbackPosition, currentWindow and playWhenReady, and initializePlayer
     * restores them when it creates a new player, so a stop and start resumes where playback was.
     */
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    /**
     * Both coordinates stay 0.0f until a fix arrives; postPackagePlay, postEndStream and
     * postSaveLog send whatever values are held at the moment they run.
     */
    private var longitude: Float = 0.0f
    private var latitude: Float = 0.0f
    private lateinit var mLocationCallBack: LocationCallback
    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable
    private lateinit var playVideoManager: PlayVideoManager
    private lateinit var listChanelAdapter: ListChannelAdapter
    /**
     * Empty until getCate's response is parsed; the previous and next buttons and the channel
     * dialog all read this list, so before it loads they have nothing to work with.
     */
    private var listChanel: List<Chanel> = ArrayList()
    /**
     * Null whenever no player is live; initializePlayer creates one only in that case, and
     * releasePlayer sets it back to null.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Holds a placeholder until getHeader stores the response text; every payload sent before that
     * carries the placeholder.
     */
    private var msisdn: String = "xxx"
    /**
     * These five start as "0"; buildMediaSource adds its HLS request headers only once cookie
     * differs from "0", which happens after postPackagePlay copies the server values in.
     */
    private var cookie: String? = "0"
    private var xPlayID: String? = "0"
    private var isdn: String? = "0"
    private var packagecode: String? = "0"
    private var packageid: String? = "0"
    private var playWhenReady: Boolean = true
    /**
     * chanelID, title, note, logo, tags and cateID are filled from the intent extras by
     * getDataChanel before any view or request uses them.
     */
    private var chanelID: String = "0"
    private var title: String = "Title"
    private var note: String = "Note"
    private var logo: String? = null
    private var urlStream: String? = null
    private var tags: String? = null
    private var cateID: String? = null
    /**
     * Filled from the PackagePlay response and sent back in the endstream payload; it stays empty
     * if that response never arrived.
     */
    private var token: String = ""
    private var clientId: String = ""

    /**
     * The layout must be set before initInstance, because the synthetic view properties used there
     * resolve against the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_play)


        initInstance()
    }

    /**
     * The order matters: extras are read before the title and note are shown, lang is read before
     * setFont, and apiController, the adapter and mHandler exist before any network or player
     * callback can use them. Only one of getLocation or getHeader runs here, and getLocation calls
     * getHeader itself once the last-location lookup finishes, so the msisdn chain starts once
     * either way.
     */
    private fun initInstance() {

        // Shows the loading image at once; the first READY state hides it.
        beforeVideoLoading()
        getDataChanel()
        rsaKotlinManager = RSAKotlinManager()
        deviceDetailUtil = DeviceDetailUtil(this)
        osVersion = deviceDetailUtil.getAndroidVersion()
        deviceModel = deviceDetailUtil.getDeviceName()
        sharedPreferences = getSharedPreferences("local_prefer", MODE_PRIVATE)
        lang = sharedPreferences.getString("local_key", "lo")
        apiController = APIController(ServiceVolley())
        listChanelAdapter = ListChannelAdapter(this)
        playVideoManager = PlayVideoManager()

        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // the timer runnable can update tv_position directly.
        mHandler = Handler()
        tv_name.text = title
        tv_desc.text = note
        setFont()
        initClick()
        // Without the permission, getHeader runs straight away and the payloads carry 0.0
        // coordinates.
        if (checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            getLocation()
        } else {
            getHeader()
        }

        // The channel list request runs alongside the msisdn chain; neither waits for the other.
        getCate()
        checkScreenOrientation()
    }

    /**
     * chanelID, title and note are non-null Strings, so the launching intent must supply these
     * three extras; logo, tags and cateID may be absent and stay null.
     */
    private fun getDataChanel() {
        chanelID = intent.getStringExtra("CHANEL_ID")
        title = intent.getStringExtra("VALUE_TITLE")
        note = intent.getStringExtra("VALUE_NOTE")
        logo = intent.getStringExtra("VALUE_IMAGE")
        tags = intent.getStringExtra("VALUE_TAG")
        cateID = intent.getStringExtra("VALUE_CATE")
    }

    private fun initClick() {
        iv_back.setOnClickListener { finish() }
        iv_list_chanel.setOnClickListener {
            showDialogListChanel()
        }
        // Finds the current channel's index and targets the one before it. With ids A, B, C and
        // current B, pos is 0 and A opens. If the current channel is first, pos is -1, the list
        // access in openNewChanel throws, and the no-channel toast appears; if the id is not in
        // the list, pos stays 0 and the first channel opens.
        iv_previous.setOnClickListener {
            var i = 0
            var pos = 0
            for (data in listChanel) {
                if (data.id == chanelID) {
                    pos = i - 1
                }
                i++
            }
            openNewChanel(pos)
        }
        // Mirrors the previous button. With ids A, B, C and current C, pos is 3, which is out of
        // range, so openNewChanel shows the no-channel toast; if the id is not found, pos stays 0.
        iv_next.setOnClickListener {
            var i = 0
            var pos = 0
            for (data in listChanel) {
                if (data.id == chanelID) {
                    pos = i + 1
                }
                i++
            }
            openNewChanel(pos)
        }

        // Both refresh buttons work only once a stream link has arrived; initializePlayer keeps
        // the existing player and prepares a freshly built media source on it.
        btn_refresh_video.setOnClickListener {
            if (urlStream != null) {
                initializePlayer()
            }
        }

        iv_refresh.setOnClickListener {
            if (urlStream != null) {
                initializePlayer()
            }
        }

        iv_fullscreen.setOnClickListener {

            // A tap switches to the other orientation.
            var orientation: Int
            // Portrait goes to landscape with the status bar hidden as well; landscape goes back
            // to portrait with only the navigation hidden.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                iv_fullscreen.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp)
                hideSystemUiFullScreen()

            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                iv_fullscreen.setImageResource(R.drawable.ic_fullscreen_white_36dp)
                hideSystemUi()
            }
            // Setting requestedOrientation fixes the activity to that orientation, so device
            // rotation no longer changes it after the first tap.
            requestedOrientation = orientation
        }
    }

    /**
     * Builds the intent with the same extra keys that getDataChanel reads. Title and note are
     * taken at the same index i, so titles and notes must be parallel lists in the same language
     * order; if no title matches lang, neither extra is set. Any exception, including an
     * out-of-range position, leaves the user here with a toast. This activity is not finished, so
     * its onStop releases its player and posts endstream when the new one covers it.
     */
    private fun openNewChanel(position: Int) {
        val intent = Intent(this, ExoPlayActivity::class.java)
        try {
            intent.putExtra("CHANEL_ID", listChanel[position].id)
            for (i in listChanel[position].titles.indices) {
                if (lang == listChanel[position].titles[i].lang) {
                    intent.putExtra("VALUE_TITLE", listChanel[position].titles[i].value)
                    intent.putExtra("VALUE_NOTE", listChanel[position].notes[i].value)
                }
            }
            intent.putExtra("VALUE_TAG", listChanel[position].tags)
            intent.putExtra("VALUE_IMAGE", listChanel[position].logo)
            intent.putExtra("VALUE_CATE", listChanel[position].cateid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, resources.getString(R.string.title_no_chanel), Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * "lo" selects the Lao fonts; every other language uses the other pair. "lo" is also the
     * default that initInstance uses when no language is stored.
     */
    private fun setFont() {
        if (lang == "lo") {
            tv_name.typeface = ResourcesCompat.getFont(this, R.font.notosanslao_bold)
            tv_desc.typeface = ResourcesCompat.getFont(this, R.font.notosanslao_light)
        } else {
            tv_name.typeface = ResourcesCompat.getFont(this, R.font.highland_gothic_bold)
            tv_desc.typeface = ResourcesCompat.getFont(this, R.font.highland_gothic_light)
        }
    }

    /**
     * getHeader is called on success, even when the last location is null, on failure, and from
     * the catch block, so the msisdn chain continues whatever the lookup does. locationRequest and
     * mLocationCallBack are assigned only in the granted branch, so startLocationUpdate and
     * stopLocationUpdate rely on this method having reached it; otherwise their lateinit access
     * throws and is caught there.
     */
    private fun getLocation() {
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                makeRequest()
            } else {
                mFusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                    if (location != null) {
                        latitude = location.latitude.toFloat()
                        longitude = location.longitude.toFloat()
                        Log.i("Latitude", latitude.toString())
                        Log.i("Longitude", longitude.toString())
                    }
                    getHeader()
                }.addOnFailureListener { getHeader() }
                locationRequest = LocationRequest.create()
                // Updates are requested every 5000 ms but are accepted as often as every 1000 ms
                // when other apps already receive fixes.
                locationRequest.interval = 5 * 1000 // 5 secs
                locationRequest.fastestInterval = 1 * 1000 // 1 secs

                // Each batch overwrites the coordinates in order, so the last location in the
                // batch wins and later payloads carry the newest fix.
                mLocationCallBack = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        for (location in locationResult!!.locations) {
                            latitude = location.latitude.toFloat()
                            longitude = location.longitude.toFloat()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            getHeader()
        }
    }

    /**
     * Counts wall-clock seconds since the latest READY state, not the player position. The first
     * run shows 0 at once, then each repost adds 1000, so three seconds in the text shows the
     * timer for 3000 ms. position is a local captured by the runnable, so every call starts again
     * from 0.
     */
    private fun setTimePosition() {
        // A later READY starts the count again rather than a second timer.
        mHandler.removeCallbacksAndMessages(null)
        var position: Int = 0
        mRunnable = Runnable {
            tv_position.text = playVideoManager.milliSecondsToTimer(position)
            position += 1000
            mHandler.postDelayed(mRunnable, 1000)
        }
        mRunnable.run()
    }

    /**
     * A player is created only when none exists, and the saved window and position are restored
     * then; every call then adds the listener and prepares a new source from urlStream. Any
     * exception here, including a null link or a URI without a last path segment, shows a dialog
     * with code 0, whose OK only finishes the activity.
     */
    private fun initializePlayer() {
        // The bandwidth meter feeds the adaptive track selection, which picks among the stream's
        // variants as the measured throughput changes.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(
                DefaultRenderersFactory(this),
                DefaultTrackSelector(videoTrackSelectionFactory),
                DefaultLoadControl()
            )

            video_view.player = player
            player!!.playWhenReady = playWhenReady
            // On the first creation this seeks to window 0 at 0 ms; after a release it goes back
            // to the saved point.
            player!!.seekTo(currentWindow, playbackPosition)
        }
        player!!.addListener(playerEventListener)
        try {
            val uri = Uri.parse(urlStream)
            val mediaSource = buildMediaSource(uri)
            // prepare with resetPosition true and resetState false starts the new source from its
            // default position while keeping the player itself.
            player!!.prepare(mediaSource, true, false)
        } catch (e: Exception) {
            showDialogPackagePlay("System error. Please try again.", "Error", 0)
        }

    }

    /**
     * The source type is chosen by substring of the last path segment, checked in order: "mp3" or
     * "mp4" gives a progressive extractor source, "m3u8" gives HLS, and anything else is treated
     * as DASH. For a link ending in /live/index.m3u8?t=1 the segment is index.m3u8, since the
     * query is not part of the path, so HLS is used. A segment matching several tests takes the
     * first branch.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {

        val bandwidthMeter = DefaultBandwidthMeter()
        var mediaSource: BaseMediaSource
        if (uri.lastPathSegment!!.contains("mp3")) {
            mediaSource =
                ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab"))
                    .createMediaSource(uri)
        } else if (uri.lastPathSegment!!.contains("mp4")) {
            mediaSource =
                ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab"))
                    .createMediaSource(uri)
        } else if (uri.lastPathSegment!!.contains("m3u8")) {
            var dataSourceFactory = DefaultHttpDataSourceFactory("exoplayer-codelab")

            // The values are set as default request properties on the factory, so the playlist
            // request and every segment request carry the same X-PlayID, Cookie, isdn, packagecode
            // and packageid headers.
            if (cookie != "0") {
                val requestProperties: MutableMap<String, String?> = HashMap()

                requestProperties.put("X-PlayID", xPlayID)
                requestProperties.put("Cookie", cookie)
                requestProperties.put("isdn", isdn)
                requestProperties.put("packagecode", packagecode)
                requestProperties.put("packageid", packageid)

                dataSourceFactory.defaultRequestProperties.set(requestProperties)
            }

            mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

        } else {
            // The chunk source uses its own data source factory with the bandwidth meter for
            // segment loading, while the manifest is fetched through the second factory.
            val chunkSourceFactory = DefaultDashChunkSource.Factory(
                DefaultHttpDataSourceFactory("ua", bandwidthMeter)
            )
            mediaSource =
                DashMediaSource.Factory(chunkSourceFactory, DefaultHttpDataSourceFactory("exoplayer-codelab"))
                    .createMediaSource(uri)
        }
        return mediaSource
    }

    /**
     * Only playback state changes and errors have handlers; the other callbacks are left empty.
     */
    private val playerEventListener: Player.EventListener = object : Player.EventListener {
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

        }

        override fun onLoadingChanged(isLoading: Boolean) {

        }

        override fun onPositionDiscontinuity(reason: Int) {

        }

        override fun onRepeatModeChanged(repeatMode: Int) {

        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

        }

        override fun onSeekProcessed() {

        }

        // READY hides the loading image and restarts the elapsed-time counter, BUFFERING shows the
        // image again, ENDED hides it, and IDLE shows the refresh button. The position is logged
        // in whole seconds, so 65400 ms is logged as 65.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    afterVideoLoading()
                    setTimePosition()

                }
                Player.STATE_BUFFERING -> {
                    beforeVideoLoading()

                }

                Player.STATE_ENDED -> {
                    afterVideoLoading()

                }
                Player.STATE_IDLE -> {
                    btn_refresh_video.visibility = View.VISIBLE
                }
                else -> afterVideoLoading()
            }
            if (player != null) {
                Log.i("position", (player!!.currentPosition / 1000).toString())
            }

        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

        }

        // Each error type calls the accessor for the matching cause; ExoPlayer's
        // getSourceException, getRendererException and getUnexpectedException throw when called
        // for a different type, so the type and accessor pairs must stay matched. Every branch
        // logs to the server and then shows a dialog whose OK finishes the activity.
        override fun onPlayerError(error: ExoPlaybackException) {

            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE ->

                    msgPlayerError(
                        error.sourceException.message,
                        "TYPE_SOURCE",
                        "Couldn't play, Error : TYPE_SOURCE"
                    )

                ExoPlaybackException.TYPE_RENDERER ->

                    msgPlayerError(
                        error.rendererException.message,
                        "TYPE_RENDERER",
                        "Couldn't play, Error : TYPE_RENDERER"
                    )

                ExoPlaybackException.TYPE_UNEXPECTED ->

                    msgPlayerError(
                        error.unexpectedException.message,
                        "TYPE_UNEXPECTED",
                        "Couldn't play, Error : TYPE_UNEXPECTED"
                    )


                else ->

                    msgPlayerError(
                        error.message,
                        "UN_KNOW",
                        "Couldn't play, Error : unknown error"
                    )
            }
        }

        override fun onTimelineChanged(
            timeline: Timeline, manifest: Any?, reason: Int
        ) {

        }
    }


    /**
     * The position, window and play flag are read before release, because the player can no longer
     * be used after it. For example, stopping at 42000 ms in window 0 makes the next
     * initializePlayer seek to window 0 at 42000 ms.
     */
    private fun releasePlayer() {
        if (player != null) {
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            player!!.release()
            player = null
        }
    }

    /**
     * On the first start urlStream is still null, so the player is built later in
     * postPackagePlay's callback; on a later start the link is known and the player is rebuilt
     * here.
     */
    override fun onStart() {
        super.onStart()
        startLocationUpdate()
        if (urlStream != null) {
            initializePlayer()
        }


    }

    /**
     * The player is released before postEndStream runs, and the end record is sent on every stop,
     * including when the user opens another channel or leaves the app.
     */
    override fun onStop() {
        super.onStop()
        // The timer stops with the player; the next READY after onStart starts it again.
        mHandler.removeCallbacksAndMessages(null)
        releasePlayer()
        stopLocationUpdate()
        postEndStream()

    }

    @SuppressLint("HardwareIds")
    private fun postEndStream() {
        val gson = Gson()
        // The device and location payload is encrypted as JSON; the PackagePlay token stays empty
        // if that call never succeeded.
        val data = ParamPackagePlay(latitude, longitude, osVersion, deviceModel, chanelID)
        val json = gson.toJson(data)
        val dataEncode = rsaKotlinManager.encrypt(json)
        // ANDROID_ID is sent as the device identifier next to the msisdn and token.
        val uID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val paramData = ParamEndStream(dataEncode, msisdn, token, uID)
        val jsonParam = gson.toJson(paramData)
        val objParam = JSONObject(jsonParam)
        // Only the response is logged; nothing waits for it, since the activity may already be
        // finishing.
        apiController.post("endstream", objParam) { response ->
            try {

                Log.i("EndStream", response.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Without the permission this asks for it again instead of starting updates. With a null
     * looper, updates are delivered on the calling thread's looper, the main thread here, so the
     * callback's field writes do not race with the UI code.
     */
    private fun startLocationUpdate() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            makeRequest()
        } else {
            try {
                mFusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    mLocationCallBack,
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * If getLocation never assigned the client or the callback, the lateinit access throws and is
     * only printed.
     */
    private fun stopLocationUpdate() {
        try {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reapplies the system UI flags for the new orientation and resyncs the fullscreen icon, so
     * the icon also stays correct when the orientation changes without the fullscreen button.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUiFullScreen()

        } else {
            hideSystemUi()
        }
        checkScreenOrientation()

    }

    /**
     * IMMERSIVE_STICKY makes bars revealed by a swipe hide again by themselves; FULLSCREEN also
     * hides the status bar, which only the landscape variant does.
     */
    @SuppressLint("InlinedApi")
    private fun hideSystemUiFullScreen() {
        if (video_view != null) {
            video_view!!.systemUiVisibility = SYSTEM_UI_FLAG_LOW_PROFILE or
                    SYSTEM_UI_FLAG_FULLSCREEN or
                    SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    /**
     * Same flags as hideSystemUiFullScreen without FULLSCREEN, so the status bar stays visible in
     * portrait while the navigation is hidden.
     */
    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        if (video_view != null) {
            video_view!!.systemUiVisibility = SYSTEM_UI_FLAG_LOW_PROFILE or
                    SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    /**
     * The icon shows the action a tap will take: enter fullscreen in portrait, exit it in
     * landscape.
     */
    private fun checkScreenOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            iv_fullscreen.setImageResource(R.drawable.ic_fullscreen_white_36dp)
        } else {
            iv_fullscreen.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp)
        }
    }

    /**
     * ParamPackagePlay is converted to JSON, encrypted by rsaKotlinManager, wrapped with msisdn
     * and ANDROID_ID, and posted. A body whose raw text contains both "code" and "msgla" is parsed
     * as ErrorPackagePlay and shown in the current language with its code; any other body is
     * parsed as PackagePlay, fills the session fields, and starts the player.
     */
    @SuppressLint("HardwareIds")
    private fun postPackagePlay() {
        val gson = Gson()
        val data = ParamPackagePlay(latitude, longitude, osVersion, deviceModel, chanelID)
        val json = gson.toJson(data)
        val dataEncode = rsaKotlinManager.encrypt(json)
        val uID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val paramData = ParamDataPlayEncode(dataEncode, msisdn, uID)
        var jsonParam = gson.toJson(paramData)
        var objParam = JSONObject(jsonParam)
        apiController.post("PackagePlay", objParam) { response ->
            try {
                var json = response.toString()
                // The test is on raw text, so the two words can match anywhere in the body; if the
                // error parse then fails, the raw body is shown in a toast.
                if (json.contains("code") && json.contains("msgla")) {
                    try {
                        var jsonObj = Gson().fromJson(json, ErrorPackagePlay::class.java)
                        if (lang == "lo") {
                            showDialogPackagePlay(
                                jsonObj.msgla,
                                resources.getString(R.string.display),
                                jsonObj.code
                            )

                        } else {
                            showDialogPackagePlay(
                                jsonObj.msgen,
                                resources.getString(R.string.display),
                                jsonObj.code
                            )

                        }

                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, json, Toast.LENGTH_SHORT).show()
                    }

                } else {
                    // A body that does not parse, or lacks the non-null fields read below, ends in
                    // the outer catch and a toast, and no player is built.
                    var obj = Gson().fromJson(response.toString(), PackagePlay::class.java)
                    xPlayID = obj?.xplayid
                    cookie = obj?.cookie
                    urlStream = obj?.link
                    token = obj.token
                    clientId = obj.clientid
                    isdn = obj.isdn
                    packageid = obj.packageid
                    packagecode = obj.packagecode

                    // This is where the player is first built, once the link and HLS header values
                    // are in place.
                    initializePlayer()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    Contextor.getInstance().context,
                    "System error. Please try again.",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    /**
     * Every OK dismisses and finishes the activity; code 600 also opens PackageActivity first.
     * Callers pass 0 for player errors and 1 for the missing-msisdn case, and neither opens
     * anything.
     */
    private fun showDialogPackagePlay(msg: String?, title: String, code: Int) {
        MaterialStyledDialog.Builder(this)
            .setTitle(title)
            .setDescription(msg)
            .setHeaderColor(R.color.colorAccent)
            .setIcon(R.drawable.ic_play_arrow_white_24dp)
            .setStyle(Style.HEADER_WITH_ICON)
            .setPositiveText(resources.getString(R.string.ok))
            .onPositive { dialog, _ ->
                dialog.dismiss()
                if (code == 600) {
                    val intent = Intent(this, PackageActivity::class.java)
                    startActivity(intent)
                }
                finish()
            }
            .show()
    }

    /**
     * The only route into postPackagePlay. A response containing "No Msisdn" ends in a dialog that
     * finishes the activity; any other response text is stored whole as msisdn.
     */
    private fun getHeader() {
        apiController.getMsisdn { response ->
            try {
                if (response.toString().contains("No Msisdn")) {
                    showDialogPackagePlay(
                        resources.getString(R.string.alert_ltc_network),
                        resources.getString(R.string.display),
                        1
                    )

                } else {
                    msisdn = response.toString()
                    postPackagePlay()
                }

            } catch (e: Exception) {
                Toast.makeText(
                    Contextor.getInstance().context,
                    "System error. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
            }

        }

    }

    /**
     * The result comes back through the activity's permission callback under request code 1002.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            1002
        )
    }

    /**
     * Returns true only for PERMISSION_GRANTED; any other result counts as not granted.
     */
    private fun checkPermission(permission: String): Boolean {
        val check = ContextCompat.checkSelfPermission(this, permission)
        return (check == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * The log is posted before the dialog opens; if either step throws, the user message appears
     * as a toast instead.
     */
    private fun msgPlayerError(error: String?, type: String, msg: String) {
        try {
            postSaveLog(error, type)
            showDialogPackagePlay(msg, "Error", 0)

        } catch (e: Exception) {
            Toast.makeText(Contextor.getInstance().context, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called for the first load and for every BUFFERING state, so the play drawable is loaded into
     * the overlay again each time.
     */
    private fun beforeVideoLoading() {
        iv_loading.visibility = View.VISIBLE
        Glide.with(this).load(R.drawable.play).into(iv_loading)
    }

    private fun afterVideoLoading() {
        iv_loading.visibility = View.GONE

    }

    /**
     * Unlike the other two posts, this payload is sent as plain JSON without encryption, with the
     * Float coordinates widened to Double.
     */
    private fun postSaveLog(msgError: String?, type: String) {
        var log = ParamSaveLog(deviceModel, latitude.toDouble(), longitude.toDouble(), msgError, msisdn, type, osVersion)
        var json = Gson().toJson(log)
        var obj = JSONObject(json)
        apiController.post("LTCPlaySaveLog", obj) { response ->
            try {
                Log.i("LTCPlaySaveLog", response.toString())

            } catch (e: Exception) {
                Log.e("LTCPlaySaveLog", e.message)
            }

        }
    }

    /**
     * A new dialog is built on each tap and pinned to the bottom of the screen. Assigning flags
     * replaces all existing window flags with FLAG_DIM_BEHIND alone. The dialog shares
     * listChanelAdapter, so it shows whatever getCate has loaded so far.
     */
    @SuppressLint("WrongConstant")
    private fun showDialogListChanel() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dialog_list_chanel)


        var rvListChanel: RecyclerView = dialog.findViewById(R.id.rv_list_chanel)
        var btnClose = dialog.findViewById<ImageButton>(R.id.btn_close)
        var lytManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val window = dialog.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window.attributes = layoutParams

            window.setBackgroundDrawableResource(android.R.color.transparent)

        }
        rvListChanel.layoutManager = lytManager
        rvListChanel.adapter = listChanelAdapter

        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The response is parsed as a JSON array of Chanel and pushed to the adapter; if parsing
     * fails, the previous list and adapter contents stay and a toast is shown.
     */
    private fun getCate() {
        apiController.get("ListChanel/$cateID") { response ->
            try {
                listChanel = Gson().fromJson(response, Array<Chanel>::class.java).toList()
                listChanelAdapter.setItems(listChanel)
                listChanelAdapter.notifyDataSetChanged()

            } catch (e: Exception) {
                Toast.makeText(
                    Contextor.getInstance().context,
                    "System error, Please try again", Toast.LENGTH_LONG
                ).show()

            }
        }
    }


}
