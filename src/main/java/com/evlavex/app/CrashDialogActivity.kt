/*
 * Shows a crash dialog after the process has died. reportCrash builds a user message and a
 * copyable report from the throwable. It saves both in SharedPreferences and sets an exact alarm
 * that launches this activity 250 ms later with the same text as extras. When the activity starts,
 * it clears the saved copy and shows a dialog that cannot be cancelled, offering restart, quit and
 * copy. showPendingCrashIfAny lets another caller reopen the dialog from the saved values while
 * they are still present.
 */
package com.evlavex.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.backend.ErrorMessages

class CrashDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clearing the saved crash on entry stops showPendingCrashIfAny from opening the dialog a
        // second time for the same crash.
        clearPendingCrash(this)

        // A missing or blank message falls back to the generic string, and the clipboard text in
        // turn falls back to the message.
        val message = intent.getStringExtra(EXTRA_MESSAGE)?.takeIf(String::isNotBlank)
            ?: getString(R.string.error_generic)
        val clipboardText = intent.getStringExtra(EXTRA_COPY_TEXT)?.takeIf(String::isNotBlank)
            ?: message

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.error_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_restart_app) { _, _ ->
                val restartIntent = Intent(this, SplashActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK drops this dialog's task, so the app
                    // restarts from SplashActivity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                startActivity(restartIntent)
                finish()
            }
            .setNegativeButton(R.string.btn_quit_confirm) { _, _ ->
                finishAffinity()
            }
            .setNeutralButton(R.string.btn_copy_error, null)
            .create()

        dialog.setOnShowListener {
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("app_error", clipboardText))
                Toast.makeText(this, getString(R.string.error_copied), Toast.LENGTH_SHORT).show()
            }
        }

        // Any dismissal, including the button presses, closes the activity unless it is already
        // finishing.
        dialog.setOnDismissListener {
            if (!isFinishing) {
                finish()
            }
        }

        dialog.show()
    }

    companion object {
        private const val EXTRA_MESSAGE = "extra_message"
        private const val EXTRA_COPY_TEXT = "extra_copy_text"
        private const val PREFS_NAME = "crash_dialog"
        private const val KEY_PENDING_MESSAGE = "pending_message"
        private const val KEY_PENDING_COPY_TEXT = "pending_copy_text"

        fun reportCrash(context: Context, throwable: Throwable, threadName: String) {
            val appContext = context.applicationContext
            val message = ErrorMessages.describeError(appContext, throwable)
            val copyText = ErrorMessages.buildReport(threadName, throwable)

            // commit() writes synchronously, so the values are on disk before the caller kills the
            // process right after this returns.
            storePendingCrash(appContext, message, copyText)

            // The fixed request code 991 with FLAG_UPDATE_CURRENT means a later report replaces
            // the extras of an existing pending intent instead of adding a second one.
            val pendingIntent = PendingIntent.getActivity(
                appContext,
                991,
                createCrashIntent(appContext, message, copyText),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The trigger time is wall-clock now plus 250 ms, matching RTC_WAKEUP; the
            // AllowWhileIdle variant lets the alarm fire during idle mode.
            val triggerAt = System.currentTimeMillis() + 250L

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        }

        private fun createCrashIntent(
            context: Context,
            message: String,
            copyText: String
        ): Intent {
            return Intent(context, CrashDialogActivity::class.java).apply {
                // NEW_TASK is needed because the intent is started from the application context or
                // an alarm, not from an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(EXTRA_MESSAGE, message)
                putExtra(EXTRA_COPY_TEXT, copyText)
            }
        }

        private fun storePendingCrash(context: Context, message: String, copyText: String) {
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PENDING_MESSAGE, message)
                .putString(KEY_PENDING_COPY_TEXT, copyText)
                .commit()
        }

        /**
         * apply() writes asynchronously, which is enough here because the process keeps running.
         */
        private fun clearPendingCrash(context: Context) {
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_PENDING_MESSAGE)
                .remove(KEY_PENDING_COPY_TEXT)
                .apply()
        }

        /**
         * This returns false when no non-blank message is saved; otherwise it starts the dialog
         * with the saved copy text, or the message if that is blank, and returns true.
         */
        fun showPendingCrashIfAny(context: Context): Boolean {
            val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val message = prefs.getString(KEY_PENDING_MESSAGE, null)?.takeIf(String::isNotBlank)
                ?: return false
            val copyText = prefs.getString(KEY_PENDING_COPY_TEXT, null)?.takeIf(String::isNotBlank)
                ?: message

            context.startActivity(createCrashIntent(context.applicationContext, message, copyText))
            return true
        }
    }
}
