/*
 * Reads the ad-free flag afresh on every isPremium access; getInstance builds a new helper on each
 * call rather than keeping one.
 */
package app.common.ads.helper

import android.content.Context
import com.norrifen.ads.add.ConsentPrefs

/**
 * isPremium: ads are on, so going premium (ad-free) is still on offer.
 */
class AdsHelper private constructor(private val context: Context) {

    val isPremium: Boolean
        get() = !ConsentPrefs.instance.isFreemium(context)

    companion object {
        fun getInstance(context: Context) = AdsHelper(context)
    }
}
