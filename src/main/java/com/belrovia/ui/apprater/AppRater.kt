/*
 * Counts how often checkAppVersion runs, keeping the count in the shared Power20Application.prefs,
 * and prompts the user to rate the app when the count hits certain values. The class keeps no
 * state of its own, so every method reads and writes the same reviewCount. Each prefs!! access
 * throws if prefs is null. The rating dialog's positive button opens the market listing. Its
 * negative button opens a second dialog that offers to send feedback by email.
 */
package com.belrovia.ui.apprater

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.utils.AndroidUtils

class AppRater {

    fun incrementReviewCount() {
        // The ++ reads reviewCount and writes the new value back to prefs.
        Power20Application.prefs!!.reviewCount++
    }

    private fun resetReviewCount() {
        Power20Application.prefs!!.reviewCount = 0
    }

    fun showRateButton(): Boolean {
        // This stays true from the fifth counted call until the next reset, for example counts 5,
        // 6 and 40.
        return Power20Application.prefs!!.reviewCount >= 5
    }

    fun checkAppVersion(context: Context) {
        // The version check runs before the increment. The first call after an update therefore
        // resets the count to 0 and then raises it to 1, so the prompts start again at 3.
        if (AndroidUtils.isAppVersionChanged()) {
            AndroidUtils.saveCurrentAppVersion()
            resetReviewCount()
        }

        incrementReviewCount()
        // Only exact counts match, so 4 or 6 shows nothing. Once the count passes 30, no dialog
        // appears until the app version changes again.
        when (Power20Application.prefs!!.reviewCount) {
            3 -> showRateDialog(context)
            5 -> showRateDialog(context)
            15 -> showRateDialog(context)
            30 -> showRateDialog(context)
        }
    }

    private fun showRateDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // The view is inflated without a parent, so the dialog's size is set on its window at the
        // end of this method instead.
        val dialoglayout = inflater.inflate(R.layout.custom_alert, null)
        builder.setView(dialoglayout)

        dialoglayout.findViewById<TextView>(R.id.tv_alert_title).visibility = View.VISIBLE
        dialoglayout.findViewById<TextView>(R.id.tv_alert_title).text = context.getString(R.string.rating_title)
        dialoglayout.findViewById<TextView>(R.id.tv_alert_message).text = context.getString(R.string.rating_message)

        val dialog = builder.create()
        // A non-cancelable dialog can only be closed with one of its two buttons.
        dialog.setCancelable(false)

        dialoglayout.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        dialoglayout.findViewById<TextView>(R.id.tv_alert_positive).text = context.getString(R.string.rating_positive_button)
        dialoglayout.findViewById<TextView>(R.id.tv_alert_negative).text = context.getString(R.string.rating_negative_button)

        dialoglayout.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            dialog.dismiss()
            launchPlayStore(context)
        }
        dialoglayout.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            // The feedback dialog is built and shown before this dialog is dismissed.
            showNotNow(context)
            dialog.dismiss()
        }
        dialog.show()
        // The window size is set after show(), so the dialog spans the full screen width.
        dialog.window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun showNotNow(context: Context) {
        val builder = AlertDialog.Builder(context)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val dialoglayout = inflater.inflate(R.layout.custom_alert, null)
        builder.setView(dialoglayout)
        dialoglayout.findViewById<TextView>(R.id.tv_alert_message).text = context.getString(R.string.feedback_description)

        val dialog = builder.create()
        dialog.setCancelable(false)

        dialoglayout.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        // This dialog reuses the rating layout, so the title is hidden here.
        dialoglayout.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE
        dialoglayout.findViewById<TextView>(R.id.tv_alert_positive).text = context.getString(R.string.feedback_positive_button)
        dialoglayout.findViewById<TextView>(R.id.tv_alert_negative).text = context.getString(R.string.feedback_negative_button)

        dialoglayout.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            dialog.dismiss()
            openMail(context)
        }
        dialoglayout.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener { dialog.dismiss() }

        dialog.show()
        dialog.window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun openMail(context: Context) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject))
        // The mailto data restricts ACTION_SENDTO to apps that can handle email.
        intent.data = Uri.parse("mailto:feedback@app.example")

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Not supported!", Toast.LENGTH_LONG).show()
        }
    }

    fun launchPlayStore(context: Context) {
        // The market scheme is handled by an installed store app. If none exists, the catch below
        // shows a toast.
        val uri: Uri = Uri.parse("market://details?id=${context.packageName}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show()
        }
    }
}
