// Stand-in for the ad service's SDK: a banner view that stays empty, since no ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class f_2 extends View {
    public f_2(Context context) {
        super(context);
    }

    /** Loads an ad: nothing is served, so the view stays empty and no listener is told. */
    public void a(d_2 request) {
    }
}
