// Stand-in for UMP's entry point (Google's consent SDK): one consent information object, and a
// plain dialog in place of the consent form.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        if (ConsentInformation.instance == null) {
            ConsentInformation.instance = new ConsentInformation(context.getApplicationContext());
        }
        return ConsentInformation.instance;
    }

    /**
     * Shows the form when consent is REQUIRED and calls the listener once it is answered;
     * otherwise calls it at once.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        // The dialog is shown at once with no loading step, so the listener never gets a FormError
        // here, while UMP passes one when the form fails to load or show.
        new AlertDialog.Builder(activity)
                .setMessage("This app asks for your consent to use your data for ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    information.store(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (dialog, which) -> {
                    information.store(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
