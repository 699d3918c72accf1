/*
 * Sends the user to an app store page, either directly or through a rating dialog whose buttons
 * report the user's choice to RatingHelper. Both entry points derive the store link from the
 * version name's suffix and do nothing when no installed activity can open it.
 */
package com.valsara.lampsos.activity.rating

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.valsara.lampsos.R
import com.valsara.lampsos.application.RatingHelper.instance as RatingHelper
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertType

object AppRater {

    private fun getStoreUri(context: Context): Uri? {
        val resources = context.resources
        val version: String
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // The last two characters of versionName pick the store, so "2.4-G" gives "-G"; a
            // missing or too short name throws here and yields null.
            version = pInfo.versionName.substring(pInfo.versionName.length - 2)
        } catch (e: Exception) {
            return null
        }
        when (version) {
            "-D", "-G" -> return Uri.parse(resources.getString(R.string.store_uri_g))
            else -> throw Error("Unrecognized version")
        }
    }

    fun openStore(context: Context): Boolean {
        val uri = getStoreUri(context)
        if (uri != null) {
            val rate = Intent(Intent.ACTION_VIEW, uri)
            // Starting only when some activity resolves the intent keeps startActivity from
            // throwing ActivityNotFoundException.
            val list = context.packageManager.queryIntentActivities(rate, 0)
            if (list.isEmpty()) {
                return false
            }
            context.startActivity(rate)
            return true
        } else {
            return false
        }
    }

    fun showRatingDialog(context: Context, onDialogClosed: () -> Unit) {
        val uri = getStoreUri(context)
        if (uri != null) {
            val rate = Intent(Intent.ACTION_VIEW, uri)
            val list = context.packageManager.queryIntentActivities(rate, 0)
            if (list.isEmpty()) {
                // Here, and when no link exists, no dialog appears and onDialogClosed is never
                // called.
                return
            }
            val dialog = SmartAlertDialog(context, SmartAlertType.CustomImage)

            dialog.setImage(R.drawable.rate_me)
            dialog.setTitle(R.string.appRater_Title)
            dialog.setText(R.string.appRater_Text)
            dialog.setPositiveButton(R.string.appRater_Positive) {
                context.startActivity(rate)
                RatingHelper.markRated(context)
                true
            }
            dialog.setNegativeButton(R.string.appRater_Negative) {
                RatingHelper.suppressRating(context)
                true
            }
            dialog.setNeutralButton(R.string.appRater_Neutral) {
                RatingHelper.recordAsk(context)
                RatingHelper.resetRunCount(context)
                true
            }
            // The callback is tied to dismissal, not to any one button.
            dialog.setOnDismissListener { onDialogClosed() }

            dialog.show()
        }
    }
}
