/*
 * Robolectric tests of the ad banner: each starts MainActivity on a device with a torch, finds the
 * AdView, detects loads through reloads, and then drives resumes, load errors, the ad-free flag,
 * unit ids and the manifest app id.
 */
package com.valsara.lampsos

import android.os.Looper
import android.view.View
import com.google.android.gms.ads.AdView
import com.norrifen.ads.add.AdCustomView
import com.norrifen.ads.add.ConsentPrefs
import com.norrifen.ads.add.CustomAdView
import com.valsara.lampsos.application.AppApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs 14 and 15: the banner, its refresher and the ads ids. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Inside run the nearer receiver is Device, so start() here is Device.start, not this method.
     */
    private fun start() = Device.run { addTorch(); start() }

    /** Whether the banner loads an ad again while action runs. */
    private fun AdView.reloads(action: () -> Unit): Boolean {
        // Clearing the background first means only a load during action counts; a set background
        // is read as the sign of a load.
        background = null
        action()
        // Runs posted main-looper work, so a load that action schedules happens before the check.
        Device.idle()
        return background != null
    }

    @Test
    fun theBannerLoadsAgainOnEachResumeAndStopsForGoodWithTheScreen() {
        val screen = start()
        val ad = screen.get().findViewById<AdView>(R.id.adView)
        assertTrue(ad.reloads { screen.pause().resume() })
        screen.close()
        assertFalse(ad.reloads { (ad.parent as CustomAdView).resume() })
    }

    @Test
    fun loadErrorsRetryAtOnceOrAfterTenSecondsOrStopTheBanner() {
        val screen = start()
        val ad = screen.get().findViewById<AdView>(R.id.adView)
        val listener = ad.adListener
        // Code 0 reloads at once; code 3 does not, yet the ten-second idle below runs its delayed
        // retry; code 1 stops the banner, so even a resume then loads nothing.
        assertTrue(ad.reloads { listener.onAdFailedToLoad(0) })
        assertFalse(ad.reloads { listener.onAdFailedToLoad(3) })
        // idleFor advances the looper clock, unlike idle, so delayed tasks become due.
        assertTrue(ad.reloads { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) })
        listener.onAdFailedToLoad(1)
        assertFalse(ad.reloads { screen.pause().resume() })
    }

    @Test
    fun theAdFreeFlagHidesTheBanner() {
        val banner = start().get().findViewById<View>(R.id.adView).parent as View
        ConsentPrefs.instance.setFreemium(Device.context, true)
        // No idle runs before the check, so the banner must hide within setFreemium's own call.
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun onlyUnitsOfTheAppsAccountLoadAndPlaceholderUnitsStopTheBanner() {
        val activity = start().get()
        fun ad(unit: String) = AdView(activity).apply { id = R.id.adView; adUnitId = unit }
        val foreign = ad("ca-app-pub-1111111111111111/6300978111")
        // A CustomAdView around a unit the test treats as another account's loads nothing, while a
        // placeholder unit or a view without an AdView fails with AssertionError.
        assertFalse(foreign.reloads { CustomAdView(activity, null).apply { addView(foreign) }.loadAd() })
        val placeholder = CustomAdView(activity, null).apply { addView(ad("ToBeDefine")) }
        assertThrows(AssertionError::class.java) { placeholder.loadAd() }
        assertThrows(AssertionError::class.java) { AdCustomView(activity, null).loadAd() }
    }

    @Test
    fun theAppIdMustBeInTheManifestAndNameAnAccount() {
        val key = "com.google.android.gms.ads.APPLICATION_ID"
        val app = Device.context as AppApplication
        // Edits the metadata that the package manager returns for the app; each case then reruns
        // onCreate, which must throw both for the value put here and for a missing key.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        meta.putString(key, "ca-app-pub-3940256099942544")
        assertThrows(IllegalStateException::class.java) { app.onCreate() }
        meta.remove(key)
        assertThrows(IllegalStateException::class.java) { app.onCreate() }
    }
}
