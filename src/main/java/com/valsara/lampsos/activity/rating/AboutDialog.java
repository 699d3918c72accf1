package com.valsara.lampsos.activity.rating;

import android.content.Context;

import com.valsara.lampsos.R;
import com.valsara.lampsos.application.AppVersionKt;
import com.norrifen.smartalert.SmartAlertDialog;
import com.norrifen.smartalert.SmartAlertType;

import app.util.DebugCheck;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

public final class AboutDialog {
  /**
   * Single shared instance; the private constructor keeps callers from creating others.
   */
  public static final AboutDialog instance = new AboutDialog();

  private AboutDialog() {
  }

  public final void show(Context context) {
    // The app version is the only format argument, applied with the device's default locale.
    String copyright = String.format(Locale.getDefault(), context.getString(R.string.Copyright), AppVersionKt.getVersion(context));
    SmartAlertDialog smartDialog = new SmartAlertDialog(context, SmartAlertType.CustomImage, true, true);
    smartDialog.setImage(R.drawable.about);
    smartDialog.setTitle(R.string.AboutTitle);
    smartDialog.setMessage(copyright);
    smartDialog.setPositiveButton(R.string.AboutOKButton, null);
    // The neutral privacy button is added only when DebugCheck.isDebuggable returns true; otherwise the
    // dialog shows just the OK button.
    if (DebugCheck.isDebuggable(context)) {
      smartDialog.setNeutralButton(R.string.Privacy, new PrivacyClickHandler(context));
    }
    smartDialog.show();
  }

  /** Opens the privacy policy page when the privacy button is clicked. */
  static final class PrivacyClickHandler implements Function1<SmartAlertDialog, Boolean> {

    /**
     * Kept so the click handler can read the URL resource and open it.
     */
    final Context context;

    PrivacyClickHandler(Context context) {
      this.context = context;
    }

    public final boolean onClick(SmartAlertDialog it) {
      String url = context.getResources().getString(R.string.PrivacyURL);
      DebugCheck.openUrl(context, url);
      return true;
    }

    /**
     * The dialog library calls this Function1 entry point, which boxes the result of onClick.
     */
    @Override
    public Boolean invoke(SmartAlertDialog it) {
      return onClick(it);
    }
  }
}
