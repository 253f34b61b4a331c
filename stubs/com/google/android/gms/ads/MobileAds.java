// Stand-in for the ad service's SDK, which is not rebuilt here: nothing is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
