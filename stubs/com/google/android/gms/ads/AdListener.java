// Stand-in for the ad service's SDK: the ad listener. No ad is served, so nothing calls it back.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
