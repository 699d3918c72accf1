/*
 * Reads the ad application ID from the manifest's meta-data when the process starts and keeps its
 * publisher part in a companion field. It then starts the ad SDK on a background coroutine.
 * getAdAccountId only works after onCreate has set the lateinit field; before that it throws.
 */
package app.ads

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import app.util.DebugCheck
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class AdApplication : Application() {

    companion object {
        private lateinit var adAccountId: String

        fun getAdAccountId(): String {
            return adAccountId
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Get the app id from the manifest
        val info = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
        val search = "com.google.android.gms.ads.APPLICATION_ID"
        var adMobKey: String? = null

        // The loop looks for the exact key name. When the manifest declares no meta-data, metaData
        // is null and adMobKey stays null.
        info.metaData?.keySet()?.forEach {
            if (it == search) {
                adMobKey = it
                return@forEach
            }
        }

        // A missing key, or a value that is not a string, gives null here, and the elvis throws,
        // so a misconfigured app fails at launch.
        val appId = if (adMobKey != null) {
            info.metaData.getString(adMobKey!!)
        } else {
            null
        } ?: throw IllegalStateException("AdMob App ID not found in the manifest!")
        // Keeps the publisher account, the text before the first '~', so "abc~123" gives "abc". An
        // ID with no '~' throws.
        adAccountId = appId.substringBefore('~').also {  if (it == appId) throw IllegalStateException("Illegal AdMob APP ID (no tilde)")}

        // Run the ad SDK initialization in the background
        GlobalScope.launch(Dispatchers.Default) {
            val start = System.currentTimeMillis()
            // The full ID, tilde included, is passed to initialize. onCreate returns without
            // waiting for this block, so initialization may still be running after the app is
            // created.
            MobileAds.initialize(this@AdApplication, appId)
            pushAdsEnabled(true)

            if (DebugCheck.isDebuggable(this@AdApplication)) {
                val delta = System.currentTimeMillis() - start
                Log.d("Tarvolo", "SDK initialization took $delta ms")
            }
        }

        if (DebugCheck.isDebuggable(this@AdApplication))
            Log.d("Tarvolo", "App Created")
    }

    private fun pushAdsEnabled(v: Boolean) {
        setAdsEnabled(v)
    }

    private fun setAdsEnabled(v: Boolean) {
    }
}
