/*
 * Ties the layout's ad banner to the screen's lifecycle: subclasses call initLayout after
 * setContentView, and until then, or when no banner wraps adView, banner stays null and the
 * callbacks below do nothing.
 */
package app.common.ads.activity

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.norrifen.ads.add.CustomAdView
import lib.core.ads.R

/**
 * Shows the layout's banner, the CustomAdView around the AdView with id adView, and drives it with
 * the screen.
 */
abstract class AdActivity : AppCompatActivity() {

    private var banner: CustomAdView? = null

    /**
     * Called after setContentView: finds the banner and loads it.
     */
    fun initLayout() {
        // The banner is the view around adView; as? gives null when adView is missing or its
        // parent is of another type.
        banner = findViewById<View>(R.id.adView)?.parent as? CustomAdView
        banner?.loadAd()
    }

    override fun onResume() {
        super.onResume()
        banner?.resume()
    }

    override fun onPause() {
        banner?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        banner?.destroy()
        super.onDestroy()
    }
}
