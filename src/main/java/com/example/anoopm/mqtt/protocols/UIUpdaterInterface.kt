/*
 * Callbacks a UI implements to show messages, status text and connection state.
 */
package com.example.anoopm.mqtt.protocols

interface UIUpdaterInterface {
    fun update(message: String)
    fun updateStatusViewWith(status:String)
    fun resetUIWithConnection(status: Boolean)
}
