/*
 * Fragment that builds the home screen list from a chain of network calls. onCreate reads device
 * details and the location, then each step starts the next: getHeader fetches the msisdn and
 * creates the ParentAdapter, getHomePage fills and caches the home sections, getAdsRecommend adds
 * the slider images, and getMyChanel posts encrypted device and location data. The last step fills
 * the free and personal channel lists and hides the loading image. Location fields are shared
 * state: a first fix and later periodic updates (started in onStart, stopped in onStop) overwrite
 * them, and getMyChanel reads whatever values they hold when it runs.
 */
package com.dranezo.ltcplay.fragment

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.ParentAdapter
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.request.ParamDataEncode
import com.dranezo.ltcplay.model.request.ParamMyChanel
import com.dranezo.ltcplay.model.response.AdsRecommend
import com.dranezo.ltcplay.model.response.FreeAndMyChanel
import com.dranezo.ltcplay.model.response.HomePage
import com.dranezo.ltcplay.util.DeviceDetailUtil
import org.json.JSONObject

class HomeFragment : Fragment(){

    private lateinit var ivLoading: ImageView
    private lateinit var rvParent: RecyclerView
    private lateinit var parentAdapter: ParentAdapter
    private lateinit var rsaKotlinManager: RSAKotlinManager

    /**
     * Stays 0 until a location arrives, so getMyChanel sends 0, 0 when no fix came before it ran.
     */
    private var latitude: Float = 0.toFloat()
    private var longitude: Float = 0.toFloat()
    private lateinit var deviceModel: String
    private lateinit var osVersion: String
    /**
     * Set only inside getHeader's callback, and getMyChanel reads it, so the chain must pass
     * through getHeader first.
     */
    private lateinit var msisdn: String

    private lateinit var apiController: APIController

    private lateinit var locationRequest: LocationRequest
    private lateinit var mLocationCallBack: LocationCallback
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_home, container, false)

        initInstance(view)

        return view
    }

    /**
     * Runs from onCreate, before any view exists; context!! requires the fragment to be attached
     * at this point.
     */
    private fun init() {
        rsaKotlinManager = RSAKotlinManager()
        // Device name and Android version are read once here and later sent with every MyChanel
        // request.
        val deviceDetailUtil = DeviceDetailUtil(context!!)
        osVersion = deviceDetailUtil.getAndroidVersion()
        deviceModel = deviceDetailUtil.getDeviceName()

        apiController = APIController(ServiceVolley())

        getLocation()

    }

    /**
     * Wires the RecyclerView and shows the loading animation until getMyChanel's response hides
     * it.
     */
    private fun initInstance(rootView: View?) {
        ivLoading = rootView!!.findViewById(R.id.iv_loading)

        rvParent = rootView.findViewById(R.id.rv_parent)
        rvParent.layoutManager = LinearLayoutManager(activity!!)

        Glide.with(context).load(R.drawable.blocks_200px).into(ivLoading)
        ivLoading.visibility = View.VISIBLE
        // A view made again, e.g. back from a far tab, shows the list that was already loaded.
        if (::parentAdapter.isInitialized) {
            rvParent.adapter = parentAdapter
            ivLoading.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Letting go of the adapter stops its slider.
        rvParent.adapter = null
    }

    /**
     * Step two of the chain, called only from getHeader once parentAdapter exists.
     */
    private fun getHomePage(){
        apiController.get("HomePage") { strRes ->
            try {
                val homePage = Gson().fromJson<Array<HomePage>>(strRes.toString(),
                        Array<HomePage>::class.java)
                val homePageList: List<HomePage> = homePage.toList()

                parentAdapter.setItemsHomePage(homePageList)

                // The response can arrive after the fragment is detached; without a context the
                // cache write is skipped but the chain still continues.
                if (context != null) {
                    val sharedPreferences = context?.getSharedPreferences(KEY_CHANEL, Context.MODE_PRIVATE)
                    val editor = sharedPreferences!!.edit()
                    // The raw response is stored as JSON in the KEY_CHANEL preferences file under
                    // KEY_LIST_CHANEL.
                    editor.putString(KEY_LIST_CHANEL, Gson().toJson(strRes))
                    editor.apply()
                }

                // Any parse failure above jumps to the catch, shows a toast and ends the chain
                // here, so ads and channels are not loaded.
                getAdsRecommend()

            } catch (e: Exception) {
                Toast.makeText(Contextor.getInstance().getContext(),
                        "System error, Please try again.",
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Step one of the chain; every path out of getLocation, makeRequest and
     * onRequestPermissionsResult lands here, and each call replaces the adapter and reloads
     * everything.
     */
    private fun getHeader() {
        apiController.getMsisdn { msisdnValue ->
            try {
                // A null msisdn throws here, the catch shows a toast and nothing after it loads.
                msisdn = msisdnValue!!

                parentAdapter =  ParentAdapter(activity!!, msisdn)
                // Needs rvParent from onCreateView; if the callback came first, the lateinit
                // access throws into the catch.
                rvParent.adapter = parentAdapter

                getHomePage()
            } catch (e: Exception) {
                Toast.makeText(Contextor.getInstance().getContext(),
                        "System error, Please try again.",
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Unlike the other steps, a failure here still moves on to getMyChanel, so the slider can be
     * empty while the channels still load.
     */
    private fun getAdsRecommend() {
        apiController.get("AdsRecommend") { strRes ->
            try {
                val adsRecommend = Gson().fromJson(strRes,
                        Array<AdsRecommend>::class.java)
                val adsRecommendList: List<AdsRecommend> = adsRecommend.toList()

                parentAdapter.setItemsImageSlide(adsRecommendList)

                getMyChanel()

            } catch (e: Exception) {
                getMyChanel()
            }
        }
    }

    private fun getMyChanel() {
        // Latitude and longitude are whatever the last location update left, or 0 when none
        // arrived.
        val paramMyChanel = ParamMyChanel(latitude, longitude, osVersion, deviceModel)
        val strData = Gson().toJson(paramMyChanel)
        // The device JSON is encrypted, then wrapped with the plain msisdn in ParamDataEncode and
        // turned into a JSONObject for the POST body.
        val strEncrypted = rsaKotlinManager.encrypt(strData)
        val paramData = Gson().toJson(
                ParamDataEncode(strEncrypted, msisdn))
        val jsonObject = JSONObject(paramData)

        // The loading image is hidden as soon as any response arrives, before parsing, so it also
        // goes away on a parse error.
        apiController.post("MyChanel", jsonObject) { response ->

            ivLoading.visibility = View.GONE

            try {
                val strRes = response.toString()
                Log.i("strRes", strRes)
                val freeAndMyChanel = Gson().fromJson(strRes, FreeAndMyChanel::class.java)

                // Either list may be missing from the response; each is set only when present.
                if (freeAndMyChanel?.freeChanel != null) {
                    parentAdapter.setItemsFree(freeAndMyChanel.freeChanel)
                }
                if (freeAndMyChanel?.myChanel != null) {
                    parentAdapter.setItemsMyChanel(freeAndMyChanel.myChanel)
                }

                // One refresh after both setters, so both sections redraw together.
                parentAdapter.notifyDataSetChanged()

            } catch (e: Exception) {
                Toast.makeText(Contextor.getInstance().getContext(),
                        "System error, Please try again.",
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs once from init; missing permission takes the makeRequest path and returns before
     * locationRequest and mLocationCallBack are created.
     */
    private fun getLocation() {
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity!!)

            if (ContextCompat.checkSelfPermission(activity!!, ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                makeRequest()
                return
            }

            // Success and failure both continue to getHeader, so the chain starts whether or not a
            // last location exists.
            mFusedLocationProviderClient.lastLocation
                    .addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            // Doubles are narrowed to Float, the type ParamMyChanel receives.
                            latitude = location.latitude.toFloat()
                            longitude = location.longitude.toFloat()
                            Log.i("Latitude", latitude.toString())
                            Log.i("Longitude", longitude.toString())
                        }
                        getHeader()
                    }.addOnFailureListener { getHeader() }

            locationRequest = LocationRequest.create()
            // Updates are requested every 5000 ms, but may be delivered as often as every 1000 ms.
            locationRequest.interval = 5000
            locationRequest.fastestInterval = 1000

            mLocationCallBack = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    val locationList = locationResult!!.locations
                    // Each location overwrites the fields, so after the loop they hold the last
                    // one in the list.
                    for (location in locationList) {
                        latitude = location.latitude.toFloat()
                        longitude = location.longitude.toFloat()
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            getHeader()
        }
    }

    /**
     * Starts the load at once without location, then asks for coarse location under request code
     * 1002.
     */
    private fun makeRequest() {
        getHeader()
        if (activity != null) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(ACCESS_COARSE_LOCATION), 1002)
        }
    }

    override fun onStart() {
        super.onStart()
        startLocationUpdate()
    }

    override fun onStop() {
        super.onStop()
        stopLocationUpdate()
    }

    /**
     * Called on every onStart; without permission it runs makeRequest again, which restarts the
     * chain.
     */
    private fun startLocationUpdate() {
        if (ContextCompat.checkSelfPermission(activity!!, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        } else {
            try {
                // If getLocation returned early, the lateinit request or callback is unset, the
                // access throws and the catch only prints it.
                mFusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallBack, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun stopLocationUpdate() {
        try {
            // Same catch covers an unset client or callback when updates never started.
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        // Granted or not, both branches call getHeader, so the chain runs again with whatever
        // location is known.
        if (requestCode == 1002 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getHeader()
        } else {
            getHeader()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    companion object {
        /**
         * Arguments are an empty Bundle; the fragment reads nothing from them.
         */
        fun newInstance() = HomeFragment().apply {
            arguments = Bundle().apply {
            }
        }

        /**
         * Preference file name and key used by getHomePage to cache the home page response.
         */
        const val KEY_CHANEL = "key_chanel"
        const val KEY_LIST_CHANEL = "key_list_chanel"
    }
}
