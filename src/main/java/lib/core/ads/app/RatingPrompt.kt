/*
 * Built through of, show checks for a handler of the store intent before starting it and always
 * reports the outcome to its callback, synchronously.
 */
package lib.core.ads.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import lib.core.ads.R

/**
 * Asks for a rating by opening the app's store page in a new task, when a store app is there.
 */
class RatingPrompt private constructor(private val context: Context) {

    /**
     * callback receives whether the store page could be opened.
     */
    fun show(callback: (Boolean) -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.store_uri_g)))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Querying first avoids starting an intent that no activity answers; with an empty result
        // nothing starts and callback gets false.
        val opened = context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
        if (opened) context.startActivity(intent)
        callback(opened)
    }

    companion object {
        @JvmStatic
        fun of(context: Context) = RatingPrompt(context)
    }
}
