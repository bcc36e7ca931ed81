// Stand-in for the Appache ads SDK's full-screen ad: no ad network is reachable here, so LoadAd
// never loads an ad, isLoaded stays false and the listener is not called.
package com.appache.appacheads;

import android.content.Context;
import android.support.v4.app.DialogFragment;

public class AdsDialog extends DialogFragment {
    public void setListener(AppAcheAdsListener listener) {
    }

    public void LoadAd(String adId, Context context) {
    }

    public boolean isLoaded() {
        return false;
    }
}
