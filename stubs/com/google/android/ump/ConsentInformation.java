// Stand-in for UMP's consent information (Google's consent SDK): the choice is stored in the
// default SharedPreferences as IABTCF_PurposeConsents, as the real form stores it. An update
// answers later on the main looper: REQUIRED while no choice is stored, OBTAINED once one is.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

public class ConsentInformation {
    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    static ConsentInformation instance;
    private static int answer = -1;

    private final SharedPreferences preferences;
    private int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * For tests: NOT_REQUIRED makes updates answer so, UNKNOWN makes them fail, -1 restores the
     * answer that the stored choice gives.
     */
    public static void setAnswer(int status) {
        answer = status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // The activity and the parameters are ignored here, while in UMP the debug settings can
        // force a geography.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == ConsentStatus.UNKNOWN) {
                consentStatus = ConsentStatus.UNKNOWN;
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "consent info update failed"));
                return;
            }
            if (answer == ConsentStatus.NOT_REQUIRED) {
                consentStatus = ConsentStatus.NOT_REQUIRED;
            } else {
                consentStatus = preferences.contains(PURPOSE_CONSENTS) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED;
    }

    /** Forgets the stored choice and the status. */
    public void reset() {
        preferences.edit().remove(PURPOSE_CONSENTS).commit();
        consentStatus = ConsentStatus.UNKNOWN;
    }

    void store(boolean consent) {
        preferences.edit().putString(PURPOSE_CONSENTS, consent ? "11111111111" : "00000000000").commit();
        consentStatus = ConsentStatus.OBTAINED;
        Log.i("UMP", "consent: " + consent);
    }

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
