// Stand-in for the Appache ads SDK's listener: the callbacks that the app implements.
package com.appache.appacheads;

public interface AppAcheAdsListener {
    void onAdLoaded();

    void onAdClosed();

    void onFailed();
}
