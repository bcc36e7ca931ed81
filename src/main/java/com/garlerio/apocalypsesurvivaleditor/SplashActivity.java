/*
 * Shows a fullscreen splash while an AdMob interstitial loads, then hands over to MainActivity
 * along one of two paths. If the ad loads first, it is shown and MainActivity starts when it
 * closes. If five seconds pass first, MainActivity starts at once. The Started flag, set by
 * whichever path wins, stops the other from acting, so an ad that loads late is never shown.
 */
package com.garlerio.apocalypsesurvivaleditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    /**
     * Set by the first of the ad load or the timeout; both check it before acting.
     */
    boolean Started;
    Handler DelayedStart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (! Started) {
                    Started = true;
                    mInterstitialAd.show();
                }
            }
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        DelayedStart = new Handler();
        Runnable r = new Runnable () {
            @Override
            public void run() {
                if (! Started) {
                    Started = true;
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        // 5000 ms timeout; the runnable starts MainActivity only if the ad has not loaded by then.
        DelayedStart.postDelayed(r,5000);




    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the timeout drops the pending start of MainActivity.
        DelayedStart.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
