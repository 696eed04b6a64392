/*
 * Shows the subscriber's current package by first looking up the phone number and then posting an
 * encrypted package request, and fills labels, a progress bar and a container from the reply.
 * onCreate calls init, which either reads a location first (when coarse location is granted) or
 * goes straight to getHeader, and getHeader calls postMyPackage once a number is known. The reply
 * callbacks write to views bound in onCreateView, so they rely on running after it. Location
 * updates run between onStart and onStop and refresh the latitude and longitude fields that
 * postMyPackage sends.
 */
package com.dranezo.ltcplay.fragment

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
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
import com.dranezo.ltcplay.adapter.ListPackageNormalAdapter
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.request.ParamDataEncode
import com.dranezo.ltcplay.model.request.ParamMyChanel
import com.dranezo.ltcplay.model.response.ErrorPackagePlay
import com.dranezo.ltcplay.model.response.MyPackage
import com.dranezo.ltcplay.util.DeviceDetailUtil
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class UsageFragment : Fragment() {

    /**
     * Made visible only after a package reply has been parsed and the progress bar set.
     */
    private lateinit var layoutPackage: RelativeLayout
    private lateinit var rsaKotlinManager: RSAKotlinManager
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Stays 0 when no location is granted or found, and is then sent as 0.
     */
    private var latitude = 0f
    private var longitude = 0f
    private lateinit var locationRequest: LocationRequest
    private lateinit var mLocationCallBack: LocationCallback
    private lateinit var pbPackage: ContentLoadingProgressBar
    /**
     * Chosen by postMyPackage to pick the Lao or English error text.
     */
    private var lang: String? = null
    private lateinit var osVersion: String
    private lateinit var deviceModel: String
    private lateinit var apiController: APIController
    private lateinit var msisdn: String
    private lateinit var rvPackageNormal: RecyclerView
    private lateinit var listPackageNormalAdapter: ListPackageNormalAdapter
    private lateinit var tvMsisdn: TextView
    private lateinit var tvPackageName: TextView
    private lateinit var tvPackageStatus: TextView
    private lateinit var tvUsage: TextView
    private lateinit var tvExpire: TextView

    companion object {
        /**
         * The arguments bundle is empty, so the fragment reads no arguments.
         */
        fun newInstance() = UsageFragment().apply {
            arguments = Bundle().apply {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_usage, container, false)
        initInstance(view)
        return view
    }

    private fun init(){
        this.rsaKotlinManager = RSAKotlinManager()
        val deviceDetailUtil = DeviceDetailUtil(requireContext())
        this.osVersion = deviceDetailUtil.getAndroidVersion()
        this.deviceModel = deviceDetailUtil.getDeviceName()
        this.apiController = APIController(ServiceVolley())
        // Falls back to "lo" when the key has never been stored.
        lang =
            requireContext().getSharedPreferences("local_prefer", Context.MODE_PRIVATE)?.getString(
                "local_key",
                "lo"
            )
        // Runs in onCreate, before onCreateView has bound any view.
        if (checkIfAlreadyPermission(ACCESS_COARSE_LOCATION)) {
            getLocation()
        } else {
            getHeader()
        }

    }

    private fun initInstance(root: View) {
        rvPackageNormal = root.findViewById(R.id.rv_list_package)
        tvMsisdn = root.findViewById(R.id.tv_msisdn)
        tvPackageName = root.findViewById(R.id.tv_package_name)
        tvPackageStatus = root.findViewById(R.id.tv_package_status)
        tvUsage = root.findViewById(R.id.tv_usage)
        tvExpire = root.findViewById(R.id.tv_expire)
        pbPackage = root.findViewById(R.id.pb_package)
        layoutPackage = root.findViewById(R.id.layout_ltc_play_package)
        listPackageNormalAdapter = ListPackageNormalAdapter(requireContext())
        rvPackageNormal.layoutManager = LinearLayoutManager(requireContext())
        rvPackageNormal.adapter = listPackageNormalAdapter
    }

    /**
     * Creates the client, request and callback that startLocationUpdate and stopLocationUpdate use
     * later. If permission is missing here it only asks for it and returns without calling
     * getHeader; every other path calls getHeader.
     */
    private fun getLocation() {
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(
                requireActivity()
            )
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                makeRequest()
                return
            }
            // The last location can be null when the device has no recent fix; the coordinates
            // then stay unchanged, but getHeader still runs, as it does on failure.
            mFusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    latitude = location.latitude.toFloat()
                    longitude = location.longitude.toFloat()
                    Log.i("Latitude", latitude.toString())
                    Log.i("Longitude", longitude.toString())
                }
                getHeader()
            }.addOnFailureListener { getHeader() }

            //Setup location updates
            locationRequest = LocationRequest.create()
            // Asks for an update every 5000 ms, accepting them as often as every 1000 ms.
            locationRequest.interval = 5000
            locationRequest.fastestInterval = 1000
            mLocationCallBack = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    val locations: List<Location> = locationResult.locations
                    // In a batch, the last location wins. Updates that arrive after postMyPackage
                    // has run are not sent again.
                    for (location in locations) {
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
     * Request code 1002 tags the permission request. Nothing is asked when the fragment is not
     * attached.
     */
    private fun makeRequest() {
        if (activity != null) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(ACCESS_COARSE_LOCATION),
                1002
            )
        }

    }

    override fun onStart() {
        super.onStart()
        // Throws inside the try when getLocation never set the client, request or callback; the
        // exception is printed and ignored.
        startLocationUpdate()
    }

    override fun onStop() {
        super.onStop()
        // If location updates were never set up, the lateinit access throws and is caught below.
        stopLocationUpdate()
    }

    private fun startLocationUpdate(){
        if (ContextCompat.checkSelfPermission(requireActivity(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            makeRequest()
        } else {
            try {
                mFusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallBack, null)
            } catch (e: Exception){
                e.printStackTrace()
            }

        }
    }

    private fun stopLocationUpdate(){
        try {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallBack)
        } catch (e: Exception){
            e.printStackTrace()
        }

    }

    private fun getHeader() {
        // A null response makes the !! throw, which the catch turns into the error toast.
        apiController.getMsisdn { response ->
            try {
                msisdn = response!!
                // Any reply containing "No Msisdn" shows the network alert, and no package request
                // is made.
                if (msisdn.contains("No Msisdn")){
                    tvMsisdn.text = requireContext().resources.getString(R.string.alert_ltc_network)
                } else {
                    postMyPackage()
                }
            }catch (e: Exception){
                Toast.makeText(Contextor.getInstance().context, "System error, Please try again.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun checkIfAlreadyPermission(permission: String): Boolean{
        var result = false
        activity?.let {
            // Stays false when the fragment has no activity.
            result = ContextCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED
        }
        return result
    }

    @SuppressLint("SetTextI18n")
    private fun postMyPackage() {
        // Latitude and longitude are the 0 defaults unless a location arrived first.
        val params = ParamMyChanel(latitude, longitude, osVersion, deviceModel)
        // The device and location parameters are serialized to JSON and encrypted. The result is
        // wrapped with the plain msisdn and re-parsed into a JSONObject for the post.
        val encodeBase64 = rsaKotlinManager.encrypt(Gson().toJson(params))
        val dataParam: String =
            Gson().toJson(ParamDataEncode(encodeBase64, msisdn))
        val jsonObject = JSONObject(dataParam)
        apiController.post("MyPackage", jsonObject) { response ->
            try {
                val responseValue = response.toString()
                // A reply is treated as an error when its text contains both "code" and "msgla";
                // otherwise it is parsed as a package.
                if (responseValue.contains("code") && responseValue.contains("msgla")) {
                    val error = Gson().fromJson(responseValue, ErrorPackagePlay::class.java)
                    // "lo" selects the Lao message; any other language gets the English one.
                    if (lang == "lo") {
                        tvMsisdn.text = error.msgla
                    } else {
                        tvMsisdn.text = error.msgen
                    }
                } else {
                    val myPackage = Gson().fromJson(responseValue, MyPackage::class.java)
                    tvMsisdn.text = myPackage.msisdn
                    tvPackageStatus.text = myPackage.status
                    // Builds the package label from a label string, the formatted balance and the
                    // currency string.
                    val myPackageName:String = "${requireContext().resources.getString(R.string.package_label)}${balanceToFormatNumber(myPackage.balance)}${requireContext().resources.getString(R.string.kip)}"
                    tvPackageName.text = myPackageName
                    // Replacing the "T" separator with a space matches the "yyyy-MM-dd HH:mm:ss"
                    // pattern of convertDateToLong.
                    val expire: String = myPackage.expiredate.replace("T"," ")
                    tvExpire.text = expire
                    val packageExpireToLong = convertDateToLong(expire)
                    // Milliseconds left until expiry; negative once the expiry has passed.
                    val packageUsage:Long = packageExpireToLong - currentTimeToLong()
                    tvUsage.text = convertLongToDateTime(packageUsage)
                    // Divides the remaining milliseconds by the expiry's own epoch millisecond
                    // value, and toInt then truncates the result toward zero.
                    val percentage: Double = (100.0 * packageUsage)/packageExpireToLong
                    try {
                        pbPackage.progress = percentage.toInt()
                        // Shown only when the progress is set without an exception.
                        layoutPackage.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        Toast.makeText(Contextor.getInstance().context, "System error, Please try again.", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(Contextor.getInstance().context, "System error, Please try again.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun currentTimeToLong(): Long {
        return System.currentTimeMillis()
    }

    @SuppressLint("SimpleDateFormat")
    fun convertDateToLong(date: String): Long {
        // Parses in the device's default time zone. A string that doesn't fit the pattern throws
        // ParseException, which reaches the caller's catch and shows the toast.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = df.parse(date)
        return date.time
    }

    fun convertLongToDateTime(millisUntilFinished: Long): String {
        // Splits the value into days, hours and minutes, subtracting each part before taking the
        // next. For example, 90,061,000 ms gives 1 day, leaving 3,661,000 ms, which gives 1 hour,
        // leaving 61,000 ms, which gives 1 minute. The leftover seconds are dropped.
        val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
        var millisUntilFinished = millisUntilFinished
        millisUntilFinished -= TimeUnit.DAYS.toMillis(days)
        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        millisUntilFinished -= TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes)
        return days.toString() + " " + requireContext().resources.getString(R.string.day) + " " + hours + " " + requireContext().resources.getString(
            R.string.hour
        ) + " " + minutes + " " + requireContext().resources.getString(R.string.minute)
    }

    private fun balanceToFormatNumber(balance: Double): String {
        // Groups thousands and shows no decimals. The separator comes from the default locale's
        // symbols.
        val df = DecimalFormat("#,###")
        // Rounds any fraction up, so 1234.2 formats as "1,235" and 1234.0 as "1,234".
        df.roundingMode = RoundingMode.CEILING
        return df.format(balance)
    }

}
