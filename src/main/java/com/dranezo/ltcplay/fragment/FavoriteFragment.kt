/*
 * Shows a favorites RecyclerView and gathers device and location details. onCreate builds an
 * APIController over ServiceVolley and an RSAKotlinManager, and reads the Android version and
 * device name. getLocation gets the fused location client and asks for coarse location permission
 * if it is missing. With permission, it reads the last known location into latitude and longitude,
 * calls getHeader, and prepares the request and callback for periodic updates. onStart registers
 * those updates and onStop removes them, so getLocation must already have run with permission
 * before startLocationUpdate can register anything.
 */
package com.dranezo.ltcplay.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.util.DeviceDetailUtil

class FavoriteFragment : Fragment() {

    private lateinit var rvFavorite: RecyclerView

    /*Location*/
    private lateinit var locationRequest: LocationRequest
    private lateinit var mLocationCallBack: LocationCallback
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    /**
     * The coordinates stay 0f until a location arrives. The Double values from Location are
     * narrowed to Float, which loses some precision.
     */
    private var latitude: Float = 0f
    private var longitude: Float = 0f
    private lateinit var apiController: APIController
    private var rsaKotlinManager: RSAKotlinManager? = null

    /*Header Param*/
    private var osVersion: String? = null
    /**
     * Filled once in onCreate from DeviceDetailUtil.
     */
    private var deviceModel: String? = null

    companion object {
        /**
         * Returns the fragment with an empty arguments bundle, since FavoriteFragment takes no
         * parameters.
         */
        fun newInstance(): FavoriteFragment {
            val args = Bundle()
            val fragment = FavoriteFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiController = APIController(ServiceVolley())
        rsaKotlinManager = RSAKotlinManager()
        // context!! relies on onCreate running after the fragment is attached to a host.
        val deviceDetailUtil = DeviceDetailUtil(context!!)
        osVersion = deviceDetailUtil.getAndroidVersion()
        deviceModel = deviceDetailUtil.getDeviceName()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_favorite, container, false)
        initInstance(rootView)
        return rootView
    }

    private fun initInstance(rootView: View) {

        rvFavorite = rootView.findViewById(R.id.rv_favorite)

    }

    /**
     * Calls apiController.getMsisdn with a callback that does nothing with what it receives.
     */
    private fun getHeader() {

        apiController.getMsisdn {

        }
    }

    private fun getLocation() {

        try {
            // If the fragment is detached, activity!! throws here; the catch below prints the
            // error and still calls getHeader.
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity!!)

            //check permission
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {

                //Request Permission
                makeRequest()
                // This returns before locationRequest and mLocationCallBack are assigned, so they
                // stay uninitialized until a later call gets permission.
                return
            }
            // The listener runs asynchronously after getLocation returns. A null location, such as
            // when none is cached, keeps the previous coordinates but still leads to getHeader.
            mFusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    latitude = location.latitude.toFloat()
                    longitude = location.longitude.toFloat()
                    Log.i("Latitude", latitude.toString())
                    Log.i("Longitude", longitude.toString())
                }

                getHeader()

            }
            //location Update
            locationRequest = LocationRequest.create()
            // Asks for updates about every 5 seconds, and takes them at most once per second when
            // other requests produce them sooner.
            locationRequest.interval = 5000
            locationRequest.fastestInterval = 1000

            //locationCallBack
            mLocationCallBack = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    val locations = locationResult!!.locations

                    // Each location overwrites the previous one, so the last entry in the batch is
                    // the one kept.
                    for (location in locations) {
                        latitude = location.latitude.toFloat()
                        longitude = location.longitude.toFloat()
                    }
                }
            }

        } catch (e: Exception) {
            // Any failure during setup still calls getHeader, which then runs with whatever
            // coordinates are stored, 0f if none arrived.
            e.printStackTrace()
            getHeader()
        }
    }

    private fun makeRequest() {
        if (activity != null){
            // The request goes through the activity, so the answer arrives in the activity's
            // onRequestPermissionsResult under request code 1002, not in this fragment.
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                1002
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start checks the permission again and asks for it again if it is still missing.
        startLocationUpdate()
    }

    override fun onStop() {
        super.onStop()
        stopLocationUpdate()
    }

    private fun startLocationUpdate() {
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {

            //Request Permission
            makeRequest()
        } else {
            try {
                // The client, request and callback are assigned only by getLocation. If that has
                // not happened, the lateinit access throws and the catch prints the error instead
                // of letting it escape. The null Looper makes callbacks run on the calling
                // thread's looper.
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

    private fun stopLocationUpdate() {
        // Location setup may never have run, so there may be nothing to remove
        if (::mFusedLocationProviderClient.isInitialized && ::mLocationCallBack.isInitialized) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallBack)
        }
    }

}
