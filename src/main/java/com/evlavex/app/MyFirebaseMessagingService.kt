/*
 * Receives push messages, turns their notification or data fields into a system notification, and
 * keeps the device subscribed to a fixed set of messaging topics. onMessageReceived reads the
 * title, body, image, url, package and click action from the payload. It drops messages whose
 * package field names another app, checks posting permission, and then calls
 * buildAndShowNotification. That method builds a tap intent aimed at NotificationRouterActivity
 * and makes sure the channel exists. It then either posts at once, or first fetches the image on a
 * background coroutine and posts from the main thread. onNewToken renews the topic subscriptions;
 * the companion functions can be called without a service instance.
 */
package com.evlavex.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Creates the notification channel on Android Oreo and above. The channel must exist
         * before notify() on Android 8 and later. Creating it again with the same id keeps the
         * user's settings for that channel.
         */
        fun ensureChannel(context: Context = App.currentApplication) {
            // Below Oreo channels do not exist, so this does nothing there and the channel id
            // given to NotificationCompat.Builder is not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The id must match the one passed to NotificationCompat.Builder in
                // buildAndShowNotification; the importance set here takes effect only when the
                // channel is first created on a device.
                val channel = NotificationChannel(
                    "default_channel_id",
                    "EvlaVex",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "EvlaVex - notifications"
                }

                // Register the channel with the system
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        /**
         * Subscribes to three topics: "all" and two built from fixed literals passed through
         * topicName, so "2.5.0" becomes "vn_2_5_0". Each subscription runs asynchronously and on
         * its own; a failure is only logged and is not retried here.
         */
        fun subscribeToTopics() {
            val topics = listOf(
                "all",
                "vc_${topicName("26")}",
                "vn_${topicName("2.5.0")}"
            )

            topics.forEach { topic ->
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener { task ->
                        logTopicResult(topic, task)
                    }
            }
        }

        /**
         * Dots, dashes and spaces become underscores, then any other character outside letters,
         * digits and underscore does too, and the result is lowercased. Example: " 2.5-Beta "
         * trims to "2.5-Beta" and ends as "2_5_beta"; an empty value gives an empty string.
         */
        private fun topicName(value: String): String =
            value.trim()
                .replace(".", "_")
                .replace("-", "_")
                .replace(" ", "_")
                .replace(Regex("[^A-Za-z0-9_]"), "_")
                .lowercase()

        /**
         * Runs in each topic's completion listener: logs at debug level on success and warns with
         * the task's exception on failure.
         */
        private fun logTopicResult(topic: String, task: Task<Void>) {
            if (task.isSuccessful) {
                Log.d("FCM", "Subscribed to topic: $topic")
            } else {
                Log.w("FCM", "Failed to subscribe topic: $topic", task.exception)
            }
        }
    }

    /**
     * Blocks an IO thread on Glide's future until the image is decoded; any exception from loading
     * is logged and turned into null, so the caller still posts a notification.
     */
    private suspend fun fetchBitmap(url: String?): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                Glide.with(this@MyFirebaseMessagingService)
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get()
            } catch (e: Exception) {
                Log.e("FCM", "Error loading image from URL: $url", e)
                null
            }
        }
    }

    /**
     * The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU), so older
     * versions return true.
     */
    private fun canPostNotifications(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

    /**
     * Tries three bundled drawables in order and keeps the first that decodes; decodeResource
     * returns null for a drawable it cannot decode as a bitmap, which moves the chain on. The
     * result is null if all three fail or an exception is thrown.
     */
    private fun loadFallbackBitmap(): Bitmap? {
        return runCatching {
            BitmapFactory.decodeResource(resources, R.drawable.fcm_card_notif)
                ?: BitmapFactory.decodeResource(resources, R.drawable.banner_short)
                ?: BitmapFactory.decodeResource(resources, R.drawable.banner)
        }.getOrNull()
    }

    private fun buildAndShowNotification(
        title: String,
        body: String,
        imageUrl: String? = null,
        url: String? = null,
        sourcePackage: String? = null,
        clickAction: String? = null
    ) {
        // The current time in milliseconds, truncated to Int (low 32 bits, possibly negative),
        // serves as both the notification id and the PendingIntent request code. Messages posted
        // in different milliseconds therefore get separate notifications and PendingIntents
        // instead of replacing earlier ones.
        val NOTIFICATION_ID = System.currentTimeMillis().toInt()
        // OPEN_URL is the value the router acts on; any other click action makes it open
        // SplashActivity instead of the browser.
        val clickActionValue = clickAction ?: "OPEN_URL"

        // Create intent dynamically
        val intent = Intent(this, NotificationRouterActivity::class.java).apply {
            // The action is always OPEN_URL; the router uses it only when the click_action extra
            // is blank.
            action = "OPEN_URL"
            // CLEAR_TOP together with SINGLE_TOP hands a tap to an already running router instance
            // through onNewIntent instead of stacking another one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("url", url)
            // Falls back to this app's own package, so the router's package check passes when the
            // payload had no package.
            putExtra("package", sourcePackage ?: packageName)
            putExtra("click_action", clickActionValue)
        }

        // Create PendingIntent with appropriate flags
        val pendingIntent = PendingIntent.getActivity(
            this,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Build base notification
        val notificationBuilder = NotificationCompat.Builder(this, "default_channel_id")
            .setSmallIcon(R.drawable.ic_stat_fcm)
            .setLargeIcon(loadFallbackBitmap())
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Create notification channel for Android Oreo and above
        ensureChannel(this)

        // Load image if URL is provided
        if (!imageUrl.isNullOrEmpty()) {
            // The image path runs in its own coroutine, so onMessageReceived returns without
            // waiting for the download; the notification is posted only after the fetch finishes.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val bitmap = fetchBitmap(imageUrl)

                    notificationBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                    )

                    // Show notification on the main thread
                    withContext(Dispatchers.Main) {
                        // Posting switches to the main thread and reuses the builder, which
                        // already carries the fallback large icon.
                        showNotification(
                            NOTIFICATION_ID,
                            notificationBuilder
                        )
                    }
                } catch (e: Exception) {
                    // Reached only for errors outside fetchBitmap, which handles its own; the
                    // notification is still posted, without the picture style if setStyle did not
                    // run.
                    Log.e("FCM", "Failed to load image from URL", e)
                    withContext(Dispatchers.Main) {
                        showNotification(
                            NOTIFICATION_ID,
                            notificationBuilder
                        )
                    }
                }
            }
        } else {
            // Show notification without loading an image
            showNotification(NOTIFICATION_ID, notificationBuilder)
        }
    }

    private fun showNotification(
        notificationId: Int,
        notificationBuilder: NotificationCompat.Builder
    ) {
        try {
            // A missing notification permission surfaces here as a SecurityException.
            with(NotificationManagerCompat.from(this)) {
                // Posting again with an id already in use replaces that notification.
                notify(notificationId, notificationBuilder.build())
            }
        } catch (e: SecurityException) {
            Log.e(
                "FCM",
                "Failed to show notification due to lack of permission (caught during display)",
                e
            )
        }
    }

    /**
     * Notification fields win over data fields, and the data map serves data-only messages. Title
     * and body become empty strings rather than null when neither source has them.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("FCM", "Message received from: ${remoteMessage.from}")
        val notification = remoteMessage.notification
        val data = remoteMessage.data

        val title = notification?.title ?: data["title"].orEmpty()
        val body = notification?.body ?: data["body"].orEmpty()
        // The image comes from the notification image, then data "image", then data "imageUrl",
        // and may stay null.
        val imageUrl =
            notification?.imageUrl?.toString() ?: data["image"] ?: data["imageUrl"]
        val url = data["url"]?.trim()
        val sourcePackage = data["package"]?.trim()
        // A trimmed data click_action takes precedence over the notification's clickAction.
        val clickAction = data["click_action"]?.trim()
            ?: notification?.clickAction

        // Log a summary of the received payload for debugging
        Log.d(
            "FCM",
            "Payload title='$title' bodyLength=${body.length} mode=${data["mode"]} vc=${data["vc"]} vn=${data["vn"]} imagePresent=${!imageUrl.isNullOrBlank()} urlPresent=${!url.isNullOrBlank()} package=$sourcePackage clickAction=$clickAction"
        )

        // A missing or blank package is accepted; only a non-blank value naming another package
        // drops the message, before any permission check.
        if (!sourcePackage.isNullOrBlank() && sourcePackage != packageName) {
            Log.w(
                "FCM",
                "Skipping notification for mismatched package=$sourcePackage expected=$packageName"
            )
            return
        }

        // Check if the notification permission is granted before building and showing
        if (canPostNotifications()) {
            // Build and show the notification
            buildAndShowNotification(
                title,
                body,
                imageUrl,
                url,
                sourcePackage,
                clickAction
            )
        } else {
            // Without permission the message is only logged and dropped; nothing is kept to show
            // later.
            Log.e("FCM", "Notification permission not granted")
        }
    }

    /**
     * Topic subscriptions are renewed each time the messaging token changes.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("FCM", "New token received")
        subscribeToTopics()
    }
}
