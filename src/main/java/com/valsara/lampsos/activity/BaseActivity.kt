/*
 * Base activity on top of AdActivity that builds a shared options menu for a consent form, a
 * premium action, rating, about and sharing. onCreate stores a consent flag that it gets through a
 * ConsentHelper callback. onPrepareOptionsMenu combines that flag with the AdsHelper premium flag
 * to decide which items show. onResume and the consent and premium callbacks call
 * invalidateOptionsMenu, so item visibility is worked out again after those events.
 */
package com.valsara.lampsos.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.common.ads.activity.AdActivity
import app.common.ads.consent.ConsentHelper
import app.common.ads.helper.AdsHelper
import com.valsara.lampsos.R
import com.valsara.lampsos.activity.rating.AboutDialog.instance as AboutDialog
import com.valsara.lampsos.activity.rating.AppRater
import com.valsara.lampsos.application.AppApplication

abstract class BaseActivity : AdActivity() {

    /**
     * Set only inside the ConsentHelper callback in onCreate. It stays false until that callback
     * runs, and while it is false the GDPR item stays hidden.
     */
    private var isPremium = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConsentHelper(this) { consentHelper,
                              _,
                              userPrefersAdFree ->
            isPremium = consentHelper.isConsentRequired(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_base, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The consent form's completion callback invalidates the menu so onPrepareOptionsMenu
            // can update item visibility from the current flags.
            R.id.actionGDPR -> ConsentHelper(this) { aConsentHelper,
                                                     _,
                                                     aUserPrefersAdFree ->
                aConsentHelper.showConsentForm { invalidateOptionsMenu() }
            }
            R.id.actionPremium -> {
                (application as AppApplication)
                    .askRating { invalidateOptionsMenu() }
            }
            // Returns whatever AppRater.openStore reports instead of the fixed true at the end.
            R.id.actionRate -> return AppRater.openStore(this)
            R.id.actionAbout -> AboutDialog.show(this)
            // Sends a plain-text ACTION_SEND intent carrying the thisAppRocks string, and the
            // system lets the user pick the receiving app.
            R.id.actionShare -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.thisAppRocks))
                sendIntent.type = "text/plain"
                startActivity(sendIntent)

            }
            else -> return false
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val isVisible = AdsHelper.getInstance(this).isPremium
        menu.findItem(R.id.actionPremium).isVisible = isVisible
        // The GDPR item needs both flags. For example, an AdsHelper isPremium of true with this
        // class's isPremium false hides it while the premium item still shows.
        menu.findItem(R.id.actionGDPR).isVisible = isPremium && isVisible
        return true
    }

    override fun onResume() {
        super.onResume()

        // Makes onPrepareOptionsMenu run again, so visibility reflects flags that changed while
        // the activity was away.
        invalidateOptionsMenu()
    }
}
