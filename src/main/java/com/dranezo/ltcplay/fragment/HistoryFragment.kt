/*
 * Loads a list of history records from a remote endpoint and shows it in a RecyclerView. On view
 * creation it reads the last known coarse location if that permission is held, then asks the API
 * controller for a msisdn; given one, it encrypts the location and device details with the RSA
 * manager and posts them with the msisdn, and the JSON array reply fills the adapter. The latitude
 * and longitude fields start at 0 and are overwritten by the last known location and by update
 * callbacks, which are registered in onStart and removed in onStop.
 */
package com.dranezo.ltcplay.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.HistoryAdapter
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.request.ParamHistory
import com.dranezo.ltcplay.model.response.HistoryLTCPlay
import com.dranezo.ltcplay.util.DeviceDetailUtil

class HistoryFragment : Fragment() {

    companion object {
        /**
         * The attached Bundle is empty, so arguments are non-null but hold no values.
         */
        fun newInstance(): HistoryFragment {
            val fragment = HistoryFragment()
            val bundle = Bundle()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private lateinit var apiController: APIController
    private lateinit var rsaKotlinManager: RSAKotlinManager
    private lateinit var historyAdapter: HistoryAdapter
    private lateinit var rvListHistory: RecyclerView
    private lateinit var tvNoMsisdn: TextView
    private lateinit var osVersion: String
    private lateinit var deviceModel: String
    /**
     * Zero is sent as a coordinate whenever no location has been received yet, for example when
     * the permission is not held.
     */
    private var latitude: Float = 0f
    private var longitude: Float = 0f
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient

    private lateinit var locationRequest: LocationRequest
    private lateinit var mLocationCallBack: LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        apiController = APIController(ServiceVolley())
        rsaKotlinManager = RSAKotlinManager()
        // The context is non-null here because onCreate runs after the fragment is attached.
        val deviceDetailUtil = DeviceDetailUtil(context!!)
        osVersion = deviceDetailUtil.getAndroidVersion()
        deviceModel = deviceDetailUtil.getDeviceName()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        initInstance(view)
        return view
    }

    private fun initInstance(rootView: View?) {
        rvListHistory = rootView!!.findViewById(R.id.rv_list_history)
        tvNoMsisdn = rootView.findViewById(R.id.tv_no_msisdn)
        historyAdapter = HistoryAdapter(activity!!)
        rvListHistory.layoutManager = LinearLayoutManager(activity!!)
        rvListHistory.adapter = historyAdapter
        // With the permission held, getHeader is called only after the last-location lookup
        // finishes. Without it, getHeader runs at once and the request carries 0,0.
        if (checkIfAlreadyPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getLocation()
        } else {
            getHeader()
        }
    }

    private fun getHeader() {
        apiController.getMsisdn { msisdn ->
            try {
                // A null msisdn throws at the !! and is caught below, showing the toast. A reply
                // containing "No Msisdn" shows the notice and sends no history request.
                if (msisdn!!.contains("No Msisdn")) {
                    tvNoMsisdn.visibility = View.VISIBLE
                } else {
                    tvNoMsisdn.visibility = View.GONE
                    postHistory(msisdn)
                }
            } catch (e: Exception) {
                Toast.makeText(Contextor.getInstance().context, "System error. Please try again.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun postHistory(msisdn: String) {
        // Coordinates are read when this runs, so the request carries whatever the last location
        // or update callback stored by then.
        val paramHistory = ParamHistory(latitude, longitude, osVersion, deviceModel)
        // Only the parameter JSON is encrypted under "data". The msisdn goes as a separate map
        // entry, outside the cipher text.
        val cipherJson = rsaKotlinManager.encrypt(Gson().toJson(paramHistory))
        val map = HashMap<String, String>()
        map["data"] = cipherJson
        map["msisdn"] = msisdn
        apiController.postResposeString("HistoryLTCPlay", map) { response ->
            try {
                Log.i("HistoryLTCPlay", response.toString())
                val gson = Gson()
                // The response must be a JSON array. A JSON object or malformed text throws inside
                // the try, so the toast appears and the list is left unchanged.
                val listHistory = gson.fromJson(response.toString(), Array<HistoryLTCPlay>::class.java).toList()
                historyAdapter.setItems(listHistory)
                historyAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                Toast.makeText(Contextor.getInstance().context, "System error. Please try again.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun getLocation() {
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity!!)
            // Guards the location calls. On this path makeRequest is called and the method returns
            // without calling getHeader, so no history request is sent.
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                makeRequest()
                return
            }

            // getHeader is called exactly once, from either the success or the failure listener. A
            // null location leaves the coordinates at their previous values.
            mFusedLocationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    latitude = location.latitude.toFloat()
                    longitude = location.longitude.toFloat()
                    Log.i("Latitude", latitude.toString())
                    Log.i("Longitude", longitude.toString())
                }
                getHeader()
            }.addOnFailureListener { getHeader() }

            // The request and callback are built here, and onCreateView runs before onStart, so
            // startLocationUpdate finds them set. Updates are asked for every 5000 ms and accepted
            // as often as every 1000 ms.
            locationRequest = LocationRequest.create()
            locationRequest.interval = 5000
            locationRequest.fastestInterval = 1000

            mLocationCallBack = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    // Each pass overwrites the fields, so only the last location in a batch is
                    // kept. Values arriving after postHistory has run are not sent.
                    val locationList: List<Location> = locationResult!!.locations
                    for (location in locationList) {
                        latitude = location.latitude.toFloat()
                        longitude = location.longitude.toFloat()
                    }
                }
            }
        } catch (e: Exception) {
            // Even on failure the msisdn lookup still runs, so the list loads with whatever
            // coordinates are stored.
            e.printStackTrace()
            getHeader()
        }
    }

    private fun makeRequest() {
        // When the fragment is detached, the permission request is skipped.
        if (activity != null)
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION),
                1002
            )
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment becomes started, so updates resume after every stop.
        startLocationUpdate()
    }

    override fun onStop() {
        super.onStop()
        stopLocationUpdate()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdate() {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            makeRequest()
        } else {
            try {
                // locationRequest and mLocationCallBack are lateinit and set only in getLocation.
                // If that never ran, the exception is caught here.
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
     * If getLocation never ran, the uninitialized client or callback throws here, and the catch
     * absorbs it.
     */
    private fun stopLocationUpdate() {
        try {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkIfAlreadyPermission(permission: String): Boolean {
        // For a null activity, result is the Boolean false. That is not equal to
        // PERMISSION_GRANTED (0), so the when falls through to false.
        val result = if (activity == null) false else ContextCompat.checkSelfPermission(activity!!, permission)
        return when (result) {
            PackageManager.PERMISSION_GRANTED -> {
                true
            }
            else -> false
        }
    }
}
