// Stand-in for the ad service's SDK: the public name of the banner view f_2.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends f_2 {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(b_2 listener) {
    }
}
