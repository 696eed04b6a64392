/*
 * Sends HTTP requests through the app-wide Volley queue and reports each outcome to a callback.
 * Each method reads its address from the "local_prefer" preferences, builds a request whose
 * listeners call the completion handler, and hands it to MainApplication's queue tagged with the
 * class name. Every method except the number lookup appends the given path to that address. JSON
 * posts and form posts report null on failure, GET calls report an error body or null, and the
 * number lookup reports a fixed text instead.
 */
package com.dranezo.ltcplay.manager

import android.content.Context
import android.util.Log

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.dranezo.ltcplay.MainApplication
import com.dranezo.ltcplay.model.response.ErrorServiceVolley

import org.json.JSONObject

import java.util.HashMap

class ServiceVolley : ServiceInterface {


    val TAG = ServiceVolley::class.java.simpleName
    /**
     * The context comes from Contextor when the object is made, and each method unwraps it with
     * !!, so a null context throws before any request is built.
     */
    val context = Contextor.getInstance().context

    override fun post(path: String, params: JSONObject, completionHandler: (JSONObject?) -> Unit) {
        // With no "main_url" stored, the URL is just the path, so "user/login" is requested
        // exactly as given.
        var baseUrl = ""
        val sharedPref = context!!.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        var url = sharedPref.getString("main_url", null)
        if (url != null) baseUrl = url
        val jsonRequest = object : JsonObjectRequest(Method.POST,
            baseUrl +  path,
            params,
            Response.Listener
            {
                response ->
                Log.d(TAG, "/post request OK! Response: $response")
                completionHandler(response)
            },
            Response.ErrorListener
            {
                error ->
                Log.e(TAG, "/post request fail! Error: ${error.message}")
                completionHandler(null)
            }){
        }

        // If MainApplication.instance is null, the request is never queued and the completion
        // handler is never called.
        MainApplication.instance?.addToRequestQueue(jsonRequest, TAG)
    }

    override fun postResposeString (path : String, params: HashMap<String, String>, completionHandler: (String?) -> Unit){

        var baseUrl = ""
        val sharedPref = context!!.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        var url = sharedPref.getString("main_url", null)
        if (url != null) baseUrl = url

        var strreq = object : StringRequest(Request.Method.POST,
                        baseUrl + path,
                        Response.Listener { response ->
                                                        Log.d(TAG, "/post request OK! Response: $response")
                                                        completionHandler(response)


                            },
                             Response.ErrorListener {
                                 error ->
                                 Log.e(TAG, "/post request fail! Error: ${error.message}")
                                 // Callers receive null on failure, as with post.
                                 completionHandler(null)
                                } )
                            {
                            override fun getHeaders(): MutableMap<String, String> {
                                 val headers = HashMap<String,String>()
                                                        headers.put("Content-Type","application/json")
                               return super.getHeaders()
                            }

                        // Volley form-encodes this map as the POST body, so the entries are sent
                        // as key=value pairs rather than as JSON.
                        override fun getParams(): MutableMap<String, String> {
                                return params
                            }
                        }

        MainApplication.instance?.addToRequestQueue(strreq, TAG)
    }

    override fun get (path: String, completionHandler: (String?) -> Unit ){

        // Unlike the post methods, this one falls back to a built-in base address when "main_url"
        // is missing, and a stored value replaces it.
        var baseUrl = "http://api.example/api/"
        val sharedPref = context!!.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        var url = sharedPref.getString("main_url", null)
        if (url != null) baseUrl = url
        val strReq = StringRequest(Request.Method.GET,
                    baseUrl + path,
                    Response.Listener { response ->
                        completionHandler(response)
                     },
                    Response.ErrorListener { error ->
                        try {
                            // When Volley supplies no networkResponse, this access throws and the
                            // catch below reports null; otherwise the status code and message go
                            // back as a Gson JSON string.
                            val errorResponse = ErrorServiceVolley(error.networkResponse.statusCode, error.message )
                            completionHandler(Gson().toJson(errorResponse))
                        } catch (e:Exception){
                            completionHandler(null)
                        }
                    }
                )

                MainApplication.instance?.addToRequestQueue(strReq, TAG)
}

    override fun getMsisdn(completionHandler: (String?) -> Unit) {

        // Reads "header_url" instead of "main_url" and uses it whole, with no path appended; if it
        // is missing, the URL is empty.
        var headerUrl = ""
        val sharedPref = context!!.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        var url = sharedPref.getString("header_url", null)
        if (url != null) headerUrl = url

        val strReq = StringRequest(Request.Method.GET,
                headerUrl,
                Response.Listener { response ->
                    if (response != null) {
                        // Strips every double quote, so a reply of 12345 wrapped in quotes comes
                        // back as the bare 12345.
                        val unquoted = response.replace("\"", "")
                        completionHandler(unquoted)
                    } else completionHandler("No Msisdn")

                },
                Response.ErrorListener {
                    // A failed request gives no number, as an empty answer does.
                    completionHandler("No Msisdn")
                }
        )
        MainApplication.instance?.addToRequestQueue(strReq, TAG)
    }

}
