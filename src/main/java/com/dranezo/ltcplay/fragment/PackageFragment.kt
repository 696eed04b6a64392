/*
 * Shows the list of packages for the device's subscriber number, tagged with device details and a
 * coarse location. On creation, if coarse-location permission is held, it reads the last known
 * location first and then fetches the number; otherwise it fetches the number at once. Any reply
 * other than "No Msisdn" triggers a request for ListPackage/1. The JSON array from that request
 * goes to the adapter together with the number, coordinates, OS version and device model. Location
 * updates run between onStart and onStop and keep the coordinate fields current, but the adapter
 * only gets the values held when the list response arrives.
 */
package com.dranezo.ltcplay.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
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
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.PackageAdapter
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.response.ListPackage
import com.dranezo.ltcplay.util.DeviceDetailUtil

class PackageFragment : Fragment() {

    private lateinit var tvNoMsisdn: TextView
    private lateinit var deviceDetailUtil: DeviceDetailUtil
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    companion object {
        /**
         * Arguments are set to an empty Bundle, and nothing in this fragment reads values from
         * them.
         */
        fun newInstance(): PackageFragment {
            return PackageFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Coordinates start at 0 and stay 0 if no fix is ever obtained, for example when permission is
     * refused or the last location is null, so the adapter then receives 0,0.
     */
    private var latitude: Float = 0.toFloat()
    private var longitude: Float = 0.toFloat()
    private lateinit var locationRequest: LocationRequest
    private lateinit var mLocationCallBack: LocationCallback
    private var rsaKotlinManager: RSAKotlinManager? = null
    private lateinit var rvListPackage: RecyclerView
    private lateinit var packageAdapter: PackageAdapter
    private lateinit var apiController: APIController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs before onCreateView, so the adapter already exists when initInstance attaches
        // it to the RecyclerView.
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_package, container, false)
        initInstance(view)
        return view
    }

    private fun init() {
        rsaKotlinManager = RSAKotlinManager()
        deviceDetailUtil = DeviceDetailUtil(context!!)
        apiController = APIController(ServiceVolley())
        packageAdapter = PackageAdapter(context!!)

        // Without location permission the package list is loaded right away
        if (checkIfAlreadyPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getLocation()
        }else{
            getHeader()
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLocation() {
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context!!)

            // If this context-based check fails, a permission request takes the place of the list
            // load, so getHeader is not called on this path.
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                makeRequest()
            } else {

                val locationTask = mFusedLocationProviderClient.lastLocation

                locationTask.addOnSuccessListener {
                    // lastLocation can succeed with a null value when no fix is cached; the
                    // coordinates then keep their previous values and the list still loads.
                    if (it != null) {
                        latitude = it.latitude.toFloat()

                        longitude = it.longitude.toFloat()

                        Log.i("Latitude", latitude.toString())
                        Log.i("Longitude", longitude.toString())
                    }

                    getHeader()
                }
                // Without a location, e.g. with location services off, the list still loads.
                locationTask.addOnFailureListener { getHeader() }

                // This request is only used once onStart starts updates: normally every 5000 ms,
                // and never more often than every 1000 ms even when fixes arrive faster.
                locationRequest = LocationRequest.create().apply {
                    interval = 5000
                    fastestInterval = 1000
                }

                mLocationCallBack = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        // A batch can hold several fixes, and the loop leaves the last one in the
                        // fields.
                        for (location in locationResult!!.locations) {
                            latitude = location.latitude.toFloat()
                            longitude = location.longitude.toFloat()
                        }
                    }
                }
            }
        }catch (e: Exception){
            // Any failure while setting up location still falls through to loading the list.
            e.printStackTrace()
            getHeader()
        }
    }

    private fun initInstance(rootView: View) {
        rvListPackage = rootView.findViewById(R.id.rv_list_package)
        tvNoMsisdn = rootView.findViewById(R.id.tv_no_msisdn)

        rvListPackage.layoutManager = LinearLayoutManager(activity!!)
        rvListPackage.adapter = packageAdapter
    }

    private fun getHeader(){
        apiController.getMsisdn {
            try {
                // Only this exact reply counts as a missing number; any other value is passed on
                // as the number.
                if (it == "No Msisdn") {
                    tvNoMsisdn.visibility = View.VISIBLE
                }else{
                    tvNoMsisdn.visibility = View.GONE
                    // "1" becomes the path segment, so the request goes to ListPackage/1.
                    getListPackage("1", it.toString())
                }
            }catch (e: Exception){
                // Any exception inside the callback, such as touching a view field that is not yet
                // bound, ends in a short toast shown through Contextor's context.
                Toast.makeText(Contextor.getInstance().getContext(), "System error, please try again.", Toast.LENGTH_SHORT).show()
            }

        }
    }

    private fun getListPackage(prominent: String, msisdn: String) {
        apiController.get("ListPackage/$prominent") { response ->
            try {
                // The body must parse as a JSON array of ListPackage; anything else throws and
                // lands in the catch below.
                val model = Gson().fromJson(response, Array<ListPackage>::class.java).toList()
                val androidVersion = deviceDetailUtil.getAndroidVersion()
                val deviceName = deviceDetailUtil.getDeviceName()

                // All request fields are set before items and notifyDataSetChanged, so rows bind
                // with the current values; later location updates are not copied here.
                packageAdapter.apply {
                    this.msisdn = msisdn
                    this.latitude = this@PackageFragment.latitude
                    this.longitude = this@PackageFragment.longitude
                    this.osVersion = androidVersion
                    this.deviceModel = deviceName
                    items = model
                    notifyDataSetChanged()
                }

            }catch (e: Exception){
                Toast.makeText(Contextor.getInstance().getContext(), "System error, Please try again.", Toast.LENGTH_LONG).show()
            }

        }
    }

    private fun makeRequest(){
        // The result of this request is delivered to the activity, tagged with request code 1002.
        ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 1002)
    }

    override fun onStart() {
        super.onStart()
        startLocationUpdate()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdate() {
        // This check runs on every onStart, so permission is requested again each time the
        // fragment starts without it.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        } else {
            try {
                // This depends on getLocation having set the client, the request and the callback;
                // if it never ran, reading those lateinit fields throws, and the catch only prints
                // the error.
                mFusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallBack, null)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        stopLocationUpdate()
    }

    private fun stopLocationUpdate() {
        try {
            // The same callback instance passed to requestLocationUpdates must be used here for
            // the removal to match.
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallBack)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Shows a header-with-icon dialog whose only button dismisses it.
     */
    private fun showDialogPackagePlay(msg: String, title: String) {
        MaterialStyledDialog.Builder(activity!!)
            .setTitle(title)
            .setDescription(msg)
            .setHeaderColor(R.color.colorAccent)
            .setIcon(R.drawable.ic_play_arrow_white_24dp)
            .setStyle(Style.HEADER_WITH_ICON)
            .setPositiveText("Ok")
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun checkIfAlreadyPermission(permission: String): Boolean {
        // With no attached activity, let yields null, which never equals PERMISSION_GRANTED, so
        // the result is false.
        return activity?.let {
            ActivityCompat.checkSelfPermission(it, permission)
        } == PackageManager.PERMISSION_GRANTED
    }
}
