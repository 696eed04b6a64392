/*
 * Holds the context it is given and nothing else.
 */
package com.dranezo.ltcplay.manager

import android.content.Context

class CovertImageManager(val context: Context)
