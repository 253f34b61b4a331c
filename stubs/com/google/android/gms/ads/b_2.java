// Stand-in for the ad service's SDK: the ad listener. No ad is served, so nothing calls it back.
package com.google.android.gms.ads;

public abstract class b_2 {
    /** The ad was closed. */
    public void a() {
    }

    /** An ad was loaded. */
    public void d() {
    }

    /** The ad left the app. */
    public void e() {
    }
}
