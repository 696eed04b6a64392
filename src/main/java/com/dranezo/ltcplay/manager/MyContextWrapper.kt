package com.dranezo.ltcplay.manager

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration

import java.util.Locale

/**
 * Gives a context whose resources are in the chosen language, for an activity's attachBaseContext.
 */
class MyContextWrapper(base: Context?) : ContextWrapper(base) {

    companion object {
        fun wrap(context: Context?, language: String?): ContextWrapper {
            // Without a context or a language there is nothing to change.
            if (context == null || language.isNullOrEmpty()) {
                return MyContextWrapper(context)
            }
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(Locale(language))
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
