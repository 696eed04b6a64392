/*
 * Declares request operations that each pass their result, possibly null, to a completion handler
 * instead of returning it; post works with JSONObject and the others with strings.
 */
package com.dranezo.ltcplay.manager

import java.util.HashMap

import org.json.JSONObject

interface ServiceInterface {
    fun get(path: String, completionHandler: (String?) -> Unit)
    fun getMsisdn(completionHandler: (String?) -> Unit)
    fun postResposeString(path: String, params: HashMap<String, String>, completionHandler: (String?) -> Unit)
    fun post(path: String, params: JSONObject, completionHandler: (JSONObject?) -> Unit)

}
