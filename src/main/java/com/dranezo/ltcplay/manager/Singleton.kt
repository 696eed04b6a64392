/*
 * Holds one lazily created instance, made on the first getInstance call and returned by every
 * later call.
 */
package com.dranezo.ltcplay.manager

class Singleton private constructor() {

    companion object {
        private var instance: Singleton? = null

        fun getInstance(): Singleton {
            if (instance == null) instance = Singleton()
            return instance as Singleton
        }
    }
}
