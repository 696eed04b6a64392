/*
 * Each of the four ServiceInterface calls goes to the wrapped service with the same arguments and
 * completion handler. The answer, and the thread it arrives on, are therefore the wrapped
 * service's.
 */
package com.dranezo.ltcplay.manager

import org.json.JSONObject

import java.util.HashMap

/**
 * Hands every call on to the given service, so callers can swap the transport behind it.
 */
class APIController constructor(serviceInjection: ServiceInterface) : ServiceInterface {

    /**
     * Set once at construction and never replaced.
     */
    private val service: ServiceInterface = serviceInjection

    override fun get(path: String, completionHandler: (String?) -> Unit) {
        service.get(path, completionHandler)
    }

    override fun getMsisdn(completionHandler: (String?) -> Unit) {
        service.getMsisdn(completionHandler)
    }

    override fun postResposeString(path: String, params: HashMap<String, String>, completionHandler: (String?) -> Unit) {
        service.postResposeString(path, params, completionHandler)
    }

    override fun post(path: String, params: JSONObject, completionHandler: (JSONObject?) -> Unit) {
        service.post(path, params, completionHandler)
    }
}
