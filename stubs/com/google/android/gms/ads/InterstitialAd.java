// Stand-in for the ad service's SDK: a full-screen ad that is never served, so showing it does
// nothing and no listener is told.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Shows the ad if one was loaded; none ever is. */
    public void show() {
    }
}
