/*
 * Handles Firebase Cloud Messaging events: a new token is stored in private shared preferences,
 * and each incoming message becomes a system notification. onMessageReceived passes the
 * notification part and data map to sendNotification. That method picks the activity to open from
 * the click action, wraps it in a PendingIntent, and may download a big picture. It then posts on
 * a channel it creates on Android O and later. A message without a notification part builds an
 * intent but posts nothing.
 */
package com.dranezo.ltcplay.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.activity.FullImageActivity
import com.dranezo.ltcplay.activity.MainActivity
import com.dranezo.ltcplay.activity.WebViewJavaActivity
import java.io.IOException
import java.net.URL

class FCMDefault : FirebaseMessagingService() {
    companion object {
        /**
         * Preference key under which the latest token is saved.
         */
        const val KEY_FCM_TOKEN: String = "fcm_token"
    }

    /**
     * Assigned on every path of sendNotification before it is read.
     */
    private lateinit var intent: Intent

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        saveFCMToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        if (remoteMessage == null)
            return

        //Get message in data
        val dataPayLoad: Map<String, String> = remoteMessage.data
        val notification: RemoteMessage.Notification? = remoteMessage.notification

        sendNotification(notification, dataPayLoad)
    }

    //Save FCM token to Shared Preference
    private fun saveFCMToken(token: String?) {
        val sharedPreferences: SharedPreferences = getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(KEY_FCM_TOKEN, token)
        // apply writes in the background, and each new token overwrites the previous one.
        editor.apply()
    }

    //Send Notification and handle click action from Service
    private fun sendNotification(notification: RemoteMessage.Notification?, dataBody: Map<String, String>) {
        val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        // An action of "image" opens FullImageActivity with data "picture_url", and "web" opens
        // WebViewJavaActivity with the title and data "url". Any other action opens MainActivity
        // with the action as KEY_SELECT_TAB, and no action or no notification opens MainActivity
        // with no extras.
        if (notification != null) {
            if (notification.clickAction != null) {
                if (notification.clickAction == "image") {
                    intent = Intent(this, FullImageActivity::class.java)
                    intent.putExtra("image_url", dataBody.get("picture_url"))
                } else if (notification.clickAction == "web") {
                    intent = Intent(this, WebViewJavaActivity::class.java)
                    intent.putExtra("title", notification.title)
                    intent.putExtra("url", dataBody.get("url"))
                } else {
                    intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("KEY_SELECT_TAB", notification.clickAction)
                }
            } else {
                intent = Intent(this, MainActivity::class.java)
            }
        } else {
            intent = Intent(this, MainActivity::class.java)
        }

        // CLEAR_TOP closes activities above an existing instance of the target instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 is shared by every message, so UPDATE_CURRENT replaces the extras of a
        // still-pending intent with this message's, and ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        var notificationBuilder: NotificationCompat.Builder? = null
        if (notification != null) {
            // This channel id must match the channel created below for the notification to appear
            // on Android O and later.
            notificationBuilder = NotificationCompat.Builder(this, "channel_id")
                    .setContentTitle(notification.title)
                    .setContentText(notification.body)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(notification.title)
                    .setLargeIcon(largeIcon)
                    .setColor(Color.RED)
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher)

            // The image is fetched synchronously, so this call waits for the download. A malformed
            // URL or network error is an IOException caught here, and the notification is still
            // posted without the big picture.
            try {
                val pictureUrl: String? = dataBody["picture_url"]
                if (pictureUrl != null && pictureUrl != "") {
                    val url = URL(pictureUrl)
                    //open stream and read image
                    val inputStream = url.openConnection().getInputStream()
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    notificationBuilder.setStyle(
                            NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                                    .setSummaryText(
                                            notification.body
                                    )
                    )
                }
            } catch (e: IOException) {
                // handle error
                e.printStackTrace()
            }

            val notifyManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Recreating an existing channel only updates its name and description, so running
            // this on every message keeps the first importance and light settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel: NotificationChannel = NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.description = "channel description"
                notificationChannel.setShowBadge(true)
                notificationChannel.canShowBadge()
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.RED
                notificationChannel.enableVibration(true)
                notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
                notifyManager.createNotificationChannel(notificationChannel)
            }

            // The fixed id 0 makes each new notification replace the previous one instead of
            // adding another.
            notifyManager.notify(0, notificationBuilder.build())
        }
    }
}
