package com.dranezo.ltcplay.manager

import android.app.Activity
import android.content.Context

/**
 * A plain stand-in for the operator's sign-in service: it holds the context and activity it is
 * given and does nothing else.
 */
class AuthMServiceManager(val context: Context, val activity: Activity)
