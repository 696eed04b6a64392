/*
 * Shows a three-column grid of channels for one category and loads it in two network steps. On
 * creation, getHeader runs either after a last-known-location lookup or at once when coarse
 * location permission is missing. Its GET reply becomes msisdn, and unless it contains "No
 * Msisdn", checkPage then picks the channel request by idCate. "MY_CHANEL" and "PAGE_FREE" POST an
 * encrypted body built from the coordinates, device details and msisdn, while any other id is
 * fetched by GET, and both replies end in addDataToList. A failed request hides the progress bar
 * and shows a refresh button that reruns checkPage only, while the location callback keeps
 * updating the shared latitude and longitude between onStart and onStop.
 */
package com.dranezo.ltcplay.fragment

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.dranezo.ltcplay.MainApplication
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.ListChannelAdapter
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.model.request.ParamDataEncode
import com.dranezo.ltcplay.model.request.ParamMyChanel
import com.dranezo.ltcplay.model.response.Chanel
import com.dranezo.ltcplay.model.response.FreeAndMyChanel
import com.dranezo.ltcplay.util.DeviceDetailUtil
import org.json.JSONObject

class ListChannelFragment : Fragment() {

    /**
     * Category id taken from the arguments; a missing argument becomes the text "null" through
     * toString, which falls through to getListChanel.
     */
    private var idCate: String = ""

    private lateinit var locationRequest: LocationRequest
    /**
     * Coordinates start at 0f and stay there when no fix arrives; they are narrowed from Double to
     * Float and sent as they are in the MyChanel body.
     */
    private var latitude: Float = 0f
    private var longitude: Float = 0f

    private lateinit var adapter: ListChannelAdapter
    private lateinit var rsaKotlinManager: RSAKotlinManager
    private var sharedPreferences: SharedPreferences? = null
    private var lang: String? = null
    /**
     * Replaced by the ShowHeader reply; it is still "XXX" if getHeader failed and the user retries
     * through the refresh button.
     */
    private var msisdn: String = "XXX"

    private lateinit var btnRefresh: Button
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var mLocationCallBack: LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        idCate = arguments?.getString(ARG_ID).toString()
        rsaKotlinManager = RSAKotlinManager()
        // The same preferences supply main_url and header_url, which prefix every request URL in
        // this fragment.
        sharedPreferences = context?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        lang = sharedPreferences?.getString("local_key", "lo")

        try {
            /** get Latitude and Longitude*/
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity!!)
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Without the permission, loading starts at once (coordinates stay 0f) alongside
                // the permission prompt.
                getHeader()
                makeRequest()
            } else {
                // lastLocation may succeed with null when no cached fix exists; coordinates then
                // stay 0f, but getHeader still runs, as it does on failure, so loading never waits
                // on a location.
                mFusedLocationProviderClient.lastLocation
                    .addOnSuccessListener(object : OnSuccessListener<Location?> {
                        override fun onSuccess(location: Location?) {
                            if (location != null) {
                                latitude = location.latitude.toFloat()
                                longitude = location.longitude.toFloat()

                                Log.i("Latitude",latitude.toString())
                                Log.i("Longitude",longitude.toString())
                            }
                            getHeader()
                        }
                    }).addOnFailureListener { getHeader() }
                // Built only in the permission branch and consumed by startLocationUpdate: updates
                // every 5000 ms, accepted as often as every 1000 ms.
                locationRequest = LocationRequest.create()
                locationRequest.interval = 5000
                locationRequest.fastestInterval = 1000
                mLocationCallBack = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        val locationList = locationResult!!.locations
                        // When a batch holds several fixes, the loop keeps the last one.
                        for (location in locationList) {
                            latitude = location.latitude.toFloat()
                            longitude = location.longitude.toFloat()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception in the setup, such as activity!! on a detached fragment, still starts
            // the header request.
            getHeader()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_list_channel, container, false)

        initInstance(view)

        return view
    }

    private fun initInstance(rootView: View) {
        val recycler = rootView.findViewById<RecyclerView>(R.id.recycler_list)
        btnRefresh = rootView.findViewById<Button>(R.id.btn_refresh)
        // Three columns per row.
        val gridLayout = GridLayoutManager(activity!!, 3)
        adapter = ListChannelAdapter(activity!!)
        recycler.layoutManager = gridLayout
        recycler.adapter = adapter

        btnRefresh.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // Reruns only the channel request, not getHeader, so msisdn keeps whatever value
                // it last had.
                checkPage()
            }
        })

    }


    companion object {
        const val ARG_ID = "id"
        fun newInstance(id: String): ListChannelFragment{
            val fragment = ListChannelFragment()
            val bundle = Bundle()
            bundle.putString(ARG_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun checkPage() {
        // Two fixed ids use the POST endpoint and differ only in which list of the reply they
        // show; every other id is a category for the GET endpoint.
        when (idCate) {
            "MY_CHANEL" -> {  /** get my channel*/
                getMyChanel(idCate)
            }
            "PAGE_FREE" -> {   /**get free channel*/
                getMyChanel(idCate)
            }
            else -> { /**get list channel*/
                getListChanel(idCate)
            }
        }
    }

    private fun getListChanel(idChannel: String) {
        btnRefresh.visibility = View.GONE
        // For idChannel "12" this is main_url + "ListChanel/12"; with a null sharedPreferences the
        // nullable + yields a "null" prefix instead.
        val urlGetList = sharedPreferences?.getString("main_url", "") + "ListChanel/" + idChannel
        val stringRequest = StringRequest(
            Request.Method.GET, urlGetList,
            Response.Listener {
                // view is null once the fragment's view is destroyed, so every view lookup in a
                // callback uses view? and is skipped then.
                view?.findViewById<ProgressBar>(R.id.pb_chanel_list)?.visibility = View.GONE
                val strRes = it.toString()
                Log.i("strRes", strRes)
                val gson = Gson()
                // The body is read as a JSON array of Chanel.
                val listGridResponse = gson.fromJson(strRes, Array<Chanel>::class.java).toList()
                addDataToList(listGridResponse)


            }, Response.ErrorListener {
                view?.findViewById<ProgressBar>(R.id.pb_chanel_list)?.visibility = View.GONE
                btnRefresh.visibility = View.VISIBLE
            })

        MainApplication.instance?.addToRequestQueue(stringRequest)
    }

    private fun getMyChanel(idChannel: String) {
        btnRefresh.visibility = View.GONE
        val urlPost = sharedPreferences?.getString("main_url", "") + "MyChanel"
        // Device details and coordinates are read at the moment of each call, so a retry sends the
        // latest location.
        val deviceDetailUtil = DeviceDetailUtil(activity!!)
        val androidVersion = deviceDetailUtil.androidVersion
        val deviceName = deviceDetailUtil.deviceName
        val paramMyChanel = ParamMyChanel(latitude, longitude, androidVersion, deviceName)

        val gson = Gson()
        // The parameters are serialized to JSON, then encrypted as one string; only msisdn travels
        // beside the encrypted data.
        val encryptData = rsaKotlinManager.encrypt(gson.toJson(paramMyChanel))
        val paramDataEncode: ParamDataEncode = ParamDataEncode(encryptData, msisdn)
        // Gson output is re-parsed into a JSONObject because JsonObjectRequest takes its body in
        // that form.
        val paramBody = JSONObject(gson.toJson(paramDataEncode))

        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, urlPost, paramBody,
            Response.Listener {
                view?.findViewById<ProgressBar>(R.id.pb_chanel_list)?.visibility = View.GONE
                val strRes = it.toString()
                Log.i("strRes", strRes)
                val freeAndMyChanel = gson.fromJson(strRes, FreeAndMyChanel::class.java)
                // Both ids receive the same FreeAndMyChanel reply; orEmpty turns a missing list
                // into an empty one, which shows the no-channel text.
                if (idChannel == "MY_CHANEL") {
                    addDataToList(freeAndMyChanel.myChanel.orEmpty())
                } else if (idChannel == "PAGE_FREE") {
                    addDataToList(freeAndMyChanel.freeChanel.orEmpty())
                }
            }, Response.ErrorListener {
                view?.findViewById<ProgressBar>(R.id.pb_chanel_list)?.visibility = View.GONE
                btnRefresh.visibility = View.VISIBLE
            })

        MainApplication.instance?.addToRequestQueue(jsonObjectRequest)
    }

    private fun addDataToList(listChanel: List<Chanel>) {
        // Replaces the whole list and redraws every cell rather than inserting items.
        adapter.setItems(listChanel)
        adapter.notifyDataSetChanged()
        // The no-channel text tracks each result, so a later non-empty load hides it again.
        if (listChanel.isEmpty()) {
            view?.findViewById<TextView>(R.id.tv_no_chanel)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.tv_no_chanel)?.visibility = View.GONE
        }
    }

    private fun getHeader() {
        val myReq = object :
            StringRequest(Request.Method.GET, sharedPreferences?.getString("header_url", "") + "ShowHeader",
                Response.Listener {

                    val strRes = it.toString()
                    // Every double quote is removed, so a reply of "abc" in quotes becomes abc.
                    msisdn = strRes.replace("\"", "")

                    // Substring match; in this case no channel request is made and the dialog
                    // decides what the screen shows.
                    if (msisdn.contains("No Msisdn")) {
                        // context is null when the fragment is detached; then neither the dialog
                        // nor the channel request happens.
                        if (context != null) {
                            val message: String =
                                context!!.resources.getString(R.string.alert_ltc_network)
                            val title = "Fail!!"
                            showDialogPackagePlay(message, title)
                        }
                    } else if (context != null) {
                        checkPage()
                    }
                }, Response.ErrorListener {
                    view?.findViewById<ProgressBar>(R.id.pb_chanel_list)?.visibility = View.GONE
                    btnRefresh.visibility = View.VISIBLE
                }) {
            // Only logs the status code; parsing is left to StringRequest.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                Log.i("STATUS_CODE", response?.statusCode.toString())
                return super.parseNetworkResponse(response)
            }
        }

        MainApplication.instance?.addToRequestQueue(myReq)
    }

    private fun makeRequest() {
        // 1002 is the request code that would reach the permission result callback; the guard
        // avoids a prompt on a detached fragment.
        if (activity != null) {
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 1002
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a still-missing permission is requested again each time the
        // fragment becomes visible.
        startLocationUpdate()
    }

    override fun onStop() {
        super.onStop()
        stopLocationUpdate()
    }

    private fun startLocationUpdate() {
        /** get Latitude and Longitude*/
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            makeRequest()
        } else {
            try {
                // If init took the no-permission branch, locationRequest and mLocationCallBack
                // were never assigned; the resulting exception is caught below.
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
        // Updates were never set up when the permission was missing
        if (!::mFusedLocationProviderClient.isInitialized || !::mLocationCallBack.isInitialized) return
        // Stops the callback from writing coordinates while the fragment is stopped; updates
        // resume in onStart.
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallBack)
    }

    private fun showDialogPackagePlay(msg: String, title: String) {
        MaterialStyledDialog.Builder(activity)
            .setTitle(title)
            .setDescription(msg)
            .setHeaderColor(R.color.colorAccent)
            .setIcon(R.drawable.ic_play_arrow_white_24dp)
            .setStyle(Style.HEADER_WITH_ICON)
            .setPositiveText("Ok")
            .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                dialog.dismiss()
                // The channel list is not loaded on this path, so confirming the dialog leaves the
                // empty-state text showing.
                view?.findViewById<ProgressBar>(R.id.pb_chanel_list)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_no_chanel)?.visibility = View.VISIBLE
            })
            .show()
    }
}
