// Stand-in for the ad service's SDK: a banner view that stays empty, since no ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Loads an ad: nothing is served, so the view stays empty and no listener is told. */
    public void loadAd(AdRequest request) {
    }
}
